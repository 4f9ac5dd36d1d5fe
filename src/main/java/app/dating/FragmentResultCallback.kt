/*
 * Handles asynchronous results for ProfileFragment, with the action code deciding how the untyped
 * result is read. A NotificationItem opens the chatroom with its sender, a list of UnreadMessage
 * updates and re-sorts the fragment's profiles, and a string becomes an error toast. A result of
 * the wrong type for the action throws ClassCastException.
 */
package app.dating

import android.content.Intent
import android.widget.Toast
import com.dravatix.UserDetailChatroomActivity

class FragmentResultCallback(
    val fragment: ProfileFragment,
    val action: Int
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when(action) {
            0 -> {
                val item = result as NotificationItem
                val from = item.fromUser
                // The sender's activity time is recorded before the chatroom activity starts.
                fragment.recordActivityTime(from)
                val intent = Intent(fragment.requireContext(), UserDetailChatroomActivity::class.java)
                intent.putExtra("username", from)
                fragment.startActivity(intent)
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val counts = (result as List<UnreadMessage>).associateBy { it.username }
                for (profile in fragment.profiles) {
                    // Profiles missing from the result are reset to 0. For example, counts {a: 3}
                    // gives a 3 and every other profile 0.
                    profile.messageCount = counts[profile.fromUser]?.count ?: 0
                }
                if (fragment.profiles.size > 1) {
                    // Sorts by newest activity first, then notifyDataSetChanged redraws every row.
                    fragment.profiles.sortByDescending { it.lastActivityTime }
                }
                val adapter = fragment.adapter
                adapter.notifyDataSetChanged()
            }
            2 -> {
                Toast.makeText(
                    fragment.requireContext(),
                    "Chatroom error: ${result as String}",
                    Toast.LENGTH_LONG
                ).show()
            }
            else -> {
                Toast.makeText(
                    fragment.requireContext(),
                    "Notification error: ${result as String}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
