/*
 * Runs a one-to-one chat with the user named by the "receiver_username" extra. onCreate restores
 * the conversation cached in "UserProfile" under a per-partner key, then starts refreshRunnable,
 * which calls fetchMessages every 3 seconds until onDestroy removes it. Fetched replies go to a
 * ChatResponseHandler built from this activity. Sending goes through SendMessageRequest, and on
 * success the message is appended locally and the cache is saved again. ChatAdapter displays the
 * messages list itself, so every change to it must be followed by a notify call.
 */
package com.dravatix

import app.dating.ChatAdapter
import app.dating.ChatResponseHandler
import app.dating.QueryRequest
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.edit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import androidx.appcompat.app.AppCompatActivity

class ChatActivity : AppCompatActivity() {

    lateinit var recyclerView: RecyclerView
    private lateinit var messageInput: TextInputEditText
    private lateinit var sendButton: ImageButton
    lateinit var adapter: ChatAdapter
    lateinit var requestQueue: RequestQueue
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Never set when the extra is missing, because onCreate finishes and returns before anything
     * reads it.
     */
    lateinit var receiverUsername: String
    private lateinit var imagePath: String
    @JvmField var username = ""
    /**
     * ChatAdapter holds this instance, so cached and sent messages both appear through it.
     */
    val messages = mutableListOf<ChatMessage>()
    val handler = Handler()

    private val refreshRunnable = object : Runnable {
        override fun run() {
            fetchMessages()
            // Each run posts the next one, giving a loop of fetches at roughly 0, 3, 6 seconds and
            // so on. Removing the callback in onDestroy breaks the chain.
            handler.postDelayed(this, 3000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        sharedPreferences = getSharedPreferences("UserProfile", MODE_PRIVATE)
        username = sharedPreferences.getString("username", "N/A").toString()

        // finish() only schedules teardown. The return leaves onCreate at once, so no views, queue
        // or refresh loop are set up without a partner.
        receiverUsername = intent.getStringExtra("receiver_username") ?: run {
            finish()
            return
        }

        // A missing extra becomes the text "null" rather than null, so imagePath is always a
        // non-null String.
        imagePath = intent.getStringExtra("imagePath").toString()


        recyclerView = findViewById(R.id.recycler_view)
        messageInput = findViewById(R.id.message_input)
        sendButton = findViewById(R.id.send_button)

        adapter = ChatAdapter(messages, username,imagePath)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        val backButton: ImageView = findViewById(R.id.ibtn_back)
        val friendAvatar: ShapeableImageView = findViewById(R.id.friend_avatar)
        val friendUsername: TextView = findViewById(R.id.friend_username)

        // This activity owns its own Volley queue, and onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this)

        friendUsername.text = receiverUsername
        Glide.with(this).load(imagePath).placeholder(R.drawable.profile_avatar).into(friendAvatar)

        friendAvatar.setOnClickListener {
            val intent = Intent(this, UserDetailChatroomActivity::class.java).also {
                it.putExtra("username", receiverUsername)
                it.putExtra("avatarDirectory", imagePath)
            }
            startActivity(intent)
        }

        backButton.setOnClickListener { finish() }
        sendButton.setOnClickListener {
            val messageText = messageInput.text.toString()
            // An empty field sends nothing, but text made only of spaces still passes.
            if (messageText.isNotEmpty()) sendMessage(messageText)
        }


        // Displaying the cached messages
        val gson = Gson()
        // The key is per partner, for example chatMessages_bob when chatting with bob, so separate
        // conversations do not overwrite each other.
        val storedMessages = sharedPreferences.getString("chatMessages_$receiverUsername", null)
        if (storedMessages != null) {
            val type = object : TypeToken<List<ChatMessage>>() {}.type
            // Gson needs the TypeToken to rebuild a List<ChatMessage>, because the generic type is
            // erased at runtime.
            val cachedMessages: List<ChatMessage> = gson.fromJson(storedMessages, type)
            messages.addAll(cachedMessages)
            adapter.notifyDataSetChanged()
        }


        // The first fetch runs as soon as the main looper is free, not after 3 seconds.
        handler.post(refreshRunnable)
    }
    //Saving messages
    fun saveMessages() {
        val gson = Gson()
        val jsonMessages = gson.toJson(messages)
        // Stores the whole current list as JSON under the per-partner key, replacing the previous
        // cache.
        sharedPreferences.edit { putString("chatMessages_$receiverUsername", jsonMessages) }
    }

    // Fetching messages via Server
    fun fetchMessages() {
        // Successful replies are handled by ChatResponseHandler with this activity; errors are
        // only logged.
        val request = QueryRequest(this, ChatResponseHandler(this, 0), { error ->

            Log.e("MyChatApp", "Error fetching messages: $error")

        })

        requestQueue.add(request)
    }


    private fun sendMessage(message: String) {

        val request = SendMessageRequest(serverLink(), "/sendMessage", { response ->

            try {

                if (response.getBoolean("success")) {
                    messageInput.setText("")
                    // The server keeps only the partner's copy: the sent message joins the list here.
                    messages.add(ChatMessage(response.optInt("id"), listOf(username, receiverUsername).sorted().joinToString("_"),
                        username, receiverUsername, message, "", ""))
                    // Only the new last row is bound, instead of redrawing the whole list.
                    adapter.notifyItemInserted(messages.size - 1)
                    saveMessages()
                } else {
                    Log.e("MyChatApp", "Error sending message: ${response.getString("error")}")
                }

            } catch (e: Exception) {
                // This also catches a reply that lacks the "success" or "error" key.
                Log.e("MyChatApp", "Error parsing response: ${e.message}")
            }

        }, { error ->
            Log.e("MyChatApp", "Error sending message: $error")

        }, receiverUsername, username, message)
        requestQueue.add(request)

    }



    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(refreshRunnable)

        // The queue is never created when the activity finishes early without a receiver
        if (::requestQueue.isInitialized) {
            // The predicate accepts every request, so all pending ones are cancelled before the
            // queue stops, and their replies are not delivered to the destroyed activity.
            requestQueue.cancelAll { true }
            requestQueue.stop()
        }
    }


}
