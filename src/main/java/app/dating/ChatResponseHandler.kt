/*
 * Handles the server's reply for a chat screen. In mode 0 it merges this conversation's messages
 * into the activity's list, redraws and persists it; any other mode only triggers another fetch.
 * The handler keeps no state of its own and works directly on the activity's username fields,
 * message list, adapter, view and request queue.
 */
package app.dating

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.dravatix.ChatActivity
import com.dravatix.ChatMessage
import org.json.JSONArray

/**
 * Volley listener for ChatActivity, parameterized by mode:
 *   mode 0: parse messages JSON, add new ones for this room, delete them from the server, save
 *   other modes: fetch messages again
 * Any error shows a "Send failed" toast.
 */
class ChatResponseHandler(private val activity: ChatActivity, private val mode: Int) :
    Response.Listener<String>, Response.ErrorListener {

    override fun onResponse(response: String) {
        when (mode) {
            0 -> {
                // JSONArray(response) and the getString/getInt calls below throw JSONException on
                // a non-array body or a missing key, and nothing here catches it.
                val jsonArray = JSONArray(response)
                val senderUsername = activity.username
                val receiverUsername = activity.receiverUsername
                // Sorting makes the name the same whichever user is the sender: users bob and
                // alice both give alice_bob, which is compared with each message's room_name.
                val roomName = listOf(senderUsername, receiverUsername).sorted().joinToString("_")

                for (i in 0 until jsonArray.length()) {
                    val messageObject = jsonArray.getJSONObject(i)
                    val room_name = messageObject.getString("room_name")

                    if (room_name == roomName) {
                        val id = messageObject.getInt("id")
                        val sender_username = messageObject.getString("sender_username")
                        val receiver_username = messageObject.getString("receiver_username")
                        val message = messageObject.getString("message")
                        val timestamp = messageObject.getString("timestamp")
                        val iv = messageObject.getString("iv")

                        val newMessage = ChatMessage(
                            id = id,
                            roomName = room_name,
                            senderUsername = sender_username,
                            receiverUsername = receiver_username,
                            message = message,
                            timestamp = timestamp,
                            iv = iv
                        )

                        // The id check skips messages already in the list, including a repeated id
                        // later in the same array, so each message is added and its delete request
                        // is queued once.
                        if (activity.messages.none { it.id == newMessage.id }) {
                            activity.messages.add(newMessage)
                            val messageId = newMessage.id
                            val successListener = Response.Listener<String> {
                            }
                            val errorListener = Response.ErrorListener {
                            }
                            val deleteMessageRequest = DeleteMessagesRequest(messageId, successListener, errorListener)
                            activity.requestQueue.add(deleteMessageRequest)
                        }
                    }
                }
                // These three steps run after the loop even when nothing was added, so every reply
                // refreshes the list, scrolls to the last index and saves.
                activity.adapter.notifyDataSetChanged()
                activity.recyclerView.scrollToPosition(activity.messages.size - 1)
                activity.saveMessages()
            }
            else -> {
                activity.fetchMessages()
            }
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        // Any Volley failure, in either mode, ends in this toast with the error's message.
        Toast.makeText(activity, "Send failed: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
