package com.dravatix

// Data class for chat messages
data class ChatMessage(
    val id: Int,
    val roomName: String,
    val senderUsername: String,
    val receiverUsername: String,
    val message: String,
    val timestamp: String,
    val iv: String  // Initialization vector
)
