/*
 * Handles several buttons on a chat partner's detail page, with kind choosing the action. The
 * secondary constructor builds the chat-button variant and stores the image path in link.
 */
package app.dating

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.work2.requestQueue
import com.dravatix.ChatActivity
import com.dravatix.UserDetailChatroomActivity

/** Chatroom partner page clicks: kinds 0/2 no Instagram/LinkedIn link, 1/3 open it, 4 the chat button (accepts the request). */
class UserDetailClickListener(
    private val link: String,
    private val activity: UserDetailChatroomActivity,
    private val kind: Int
) : View.OnClickListener {
    /**
     * The image path is kept as link and later sent to ChatActivity as the imagePath extra.
     */
    constructor(activity: UserDetailChatroomActivity, imagePath: String) : this(imagePath, activity, 4)

    override fun onClick(v: View?) {
        when (kind) {
            0 -> Toast.makeText(activity, "No Instagram link available", Toast.LENGTH_SHORT).show()
            2 -> Toast.makeText(activity, "No LinkedIn link available", Toast.LENGTH_SHORT).show()
            // Kinds 1 and 3 both open the stored link, while 0 and 2 only show a toast.
            1, 3 -> activity.openLink(link)
            else -> {
                // Chatting accepts the partner's request and sends one back, so both users list the chat.
                val partner = activity.usernameTextView.text.toString()
                // A missing current username is sent as an empty string.
                val me = activity.currentUsername.orEmpty()
                val handler = ResponseHandler(activity, partner, null, me, 4)
                // The partner-then-me request reports only to CompositeCallback(6); the
                // me-then-partner request reports to ResponseHandler kind 4 through two
                // CallbackDispatchers.
                activity.requestQueue().add(UserQueryRequest(partner, me, CompositeCallback(6), CompositeCallback(6)))
                activity.requestQueue().add(UserQueryRequest(me, partner, CallbackDispatcher(handler, 6), CallbackDispatcher(handler, 4)))
                // The chat screen opens immediately, without waiting for either reply.
                activity.startActivity(Intent(activity, ChatActivity::class.java)
                    .putExtra("receiver_username", partner)
                    .putExtra("imagePath", link))
            }
        }
    }
}
