/*
 * Holds one notification's data. isNew and messageCount can change in place, and messageCount
 * starts at 0 until unread counts are applied.
 */
package app.dating

data class NotificationItem(
    val id: String,
    val fromUser: String,
    val receivingUser: String,
    val notificationRequest: String,
    val notificationAccepted: String,
    val imagePath: String,
    var isNew: Boolean,
    val type: String,
    val lastActivityTime: Long,
    var messageCount: Int = 0
)
