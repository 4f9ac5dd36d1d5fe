/*
 * Serves as a one-argument callback whose argument type depends on mode: 0 expects a BlockedUser
 * and asks for confirmation before unblocking, any other mode expects an error message string and
 * shows it in a long toast.
 */
package app.dating

import android.app.AlertDialog
import android.widget.Toast
import com.dravatix.BlockedUsersActivity

class UnblockDialogLambda(
    private val activity: BlockedUsersActivity,
    private val mode: Int
) : (Any?) -> Unit {

    override fun invoke(blockedUser: Any?) {
        when (mode) {
            0 -> {
                val blocked = blockedUser as BlockedUser
                AlertDialog.Builder(activity)
                    .setTitle("Unblock ${blocked.blockedUsername}")
                    .setMessage("Are you sure you want to unblock this user?")
                    .setPositiveButton("Yes") { _, _ ->
                        activity.unblockUser(blocked)
                    }
                    .setNegativeButton("No") { _, _ -> }
                    .create()
                    .show()
            }

            else -> {
                val errorMessage = blockedUser as String
                Toast.makeText(activity, "Failed to unblock: $errorMessage", Toast.LENGTH_LONG).show()
            }
        }
    }
}
