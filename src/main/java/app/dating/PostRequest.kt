/*
 * Sends one of two form POSTs through Volley, chosen by constructor: an abuse report (kind 0) or a
 * chat message (kind 1). Each constructor fixes the endpoint and stores the activity and two
 * strings; getParams later turns them into form fields, reading the sender's details from the
 * activity at that moment rather than at construction.
 */
package app.dating

import app.callbacks.ResultDispatcher
import app.listeners.ConsumerAdapter
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.dravatix.AbuseReportActivity
import com.dravatix.ChatActivity
import com.dravatix.serverLink

class PostRequest : StringRequest {

    val activity: AppCompatActivity
    val name: String
    val text: String
    /**
     * kind ties activity's runtime class to the cast in getParams: only the report constructor
     * sets 0 and only the chat constructor sets 1.
     */
    val kind: Int

    constructor(activity: AbuseReportActivity, reportedUser: String, explanation: String, successListener: ResultDispatcher, errorListener: ConsumerAdapter) : super(
        Request.Method.POST,
        serverLink() + "/icebreaker/ios/email_abuse_report.php",
        successListener,
        errorListener
    ) {
        this.activity = activity
        // name and text hold the reported user and explanation here, but the room name and message
        // text in the chat form.
        this.name = reportedUser
        this.text = explanation
        kind = 0
    }

    constructor(roomName: String, activity: ChatActivity, messageTextInput: String, successListener: ChatResponseHandler, errorListener: ChatResponseHandler) : super(
        Request.Method.POST,
        serverLink() + "/icebreaker/ios/insert_text_messages.php",
        successListener,
        errorListener
    ) {
        this.name = roomName
        this.activity = activity
        this.text = messageTextInput
        kind = 1
    }

    override fun getParams(): Map<String, String> {
        // Any kind other than 0 is treated as a chat message.
        return if (kind == 0) {
            val activity = this.activity as AbuseReportActivity
            val username = activity.username
            val email = activity.email
            val usernameInQuestion = this.name
            val explanation = this.text
            mapOf(
                "username" to username,
                "email" to email,
                "usernameInQuestion" to usernameInQuestion,
                "explanation" to explanation
            )
        } else {
            val roomName = this.name
            val receiverUsername = (this.activity as ChatActivity).receiverUsername
            val senderUsername = this.activity.username
            val textMessage = this.text
            val iv = "android"
            mapOf(
                "room_name" to roomName,
                "receiver_username" to receiverUsername,
                "sender_username" to senderUsername,
                "message" to textMessage,
                "iv" to iv
            )
        }
    }
}
