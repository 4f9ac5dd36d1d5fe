package app.dating

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.dravatix.ChatActivity
import com.dravatix.UserDetailChatroomActivity

/** Chatroom partner page clicks: kinds 0/2 no Instagram/LinkedIn link, 1/3 open it, 4 the chat button. */
class UserDetailClickListener(
    private val link: String,
    private val activity: UserDetailChatroomActivity,
    private val kind: Int
) : View.OnClickListener {
    constructor(activity: UserDetailChatroomActivity, imagePath: String) : this(imagePath, activity, 4)

    override fun onClick(v: View?) {
        when (kind) {
            0 -> Toast.makeText(activity, "No Instagram link available", Toast.LENGTH_SHORT).show()
            2 -> Toast.makeText(activity, "No LinkedIn link available", Toast.LENGTH_SHORT).show()
            1, 3 -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            else -> activity.startActivity(Intent(activity, ChatActivity::class.java)
                .putExtra("receiver_username", activity.usernameTextView.text.toString())
                .putExtra("imagePath", link))
        }
    }
}
