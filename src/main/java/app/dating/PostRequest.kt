package app.dating

import app.callbacks.ResultDispatcher
import app.consumer.ConsumerAdapter
import app.core.ActivityContext
import com.android.volley.toolbox.i
import com.dravatix.AbuseReportActivity
import com.dravatix.ChatActivity

/**
 * One request class with two forms, told apart by kind: 0 is an abuse report and 1 is a chat
 * message. name and text hold different fields in each form.
 */
class PostRequest : i {

    val activity: ActivityContext
    val name: String
    val text: String
    val kind: Int

    constructor(activity: AbuseReportActivity, reportedUser: String, explanation: String, successListener: ResultDispatcher<String?, PostRequest>, errorListener: ConsumerAdapter<String?>) : super(
        1,
        errorListener,
        successListener,
        "https://api.example/icebreaker/ios/email_abuse_report.php"
    ) {
        this.activity = activity
        // For a report, name holds the reported username and text holds the explanation.
        this.name = reportedUser
        this.text = explanation
        kind = 0
    }

    constructor(roomName: String, activity: ChatActivity, messageTextInput: String, successListener: ChatResponseHandler, errorListener: ChatResponseHandler) : super(
        1,
        errorListener,
        successListener,
        "https://api.example/icebreaker/ios/insert_text_messages.php"
    ) {
        // For chat, name holds the room name and text holds the message.
        this.name = roomName
        this.activity = activity
        this.text = messageTextInput
        kind = 1
    }

    override fun getParams(): Map<String, String> {
        // kind 0 casts activity to AbuseReportActivity and kind 1 to ChatActivity. This matches
        // the constructor that set kind, so the casts cannot clash.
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
            // Chat sends five fields. iv is always the literal "android".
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
