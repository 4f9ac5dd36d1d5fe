/*
 * Click action on a ProfileFragment row. It reads the logged-in username from preferences, records
 * activity for the peer, and queues a UserQueryRequest whose reply goes to
 * NotificationDeletedHandler. The profile at position is read when invoked, after the activity
 * time is recorded. A position that no longer indexes owner.profiles therefore throws before the
 * request is queued.
 */
package app.dating

import android.widget.Toast
import app.callbacks.DispatchCallback
import app.callbacks.ResultDispatcher
import app.work2.requestQueue

class ChatroomDeleteAction(
    private val owner: ProfileFragment,
    private val peerName: String,
    private val position: Int
) : () -> Unit {
    // Delete Notification and Chatroom
    override fun invoke() {
        // Without a stored username nothing is sent and only a toast is shown.
        val usernameA = owner.sharedPreferences.getString("username", null)

        if (usernameA != null) {
            val usernameB = peerName
            // The activity time is recorded before the request, whatever the server answers.
            owner.recordActivityTime(usernameB)

            val ctx = owner.requireContext()
            // This one errorCallback goes both to the DispatchCallback and to the
            // ResultDispatcher, so both failure routes end in the same FragmentResultCallback.
            val errorCallback = FragmentResultCallback(owner, 3)
            // The order is peer then current user. The handler receives the current user as userA
            // and the peer as userB.
            val request = UserQueryRequest(
                usernameB,
                usernameA,
                DispatchCallback(
                    15,
                    NotificationDeletedHandler(owner, usernameA, usernameB, owner.profiles[position]),
                    errorCallback
                ),
                ResultDispatcher(errorCallback, 18)
            )
            ctx.requestQueue().add(request)
        } else {
            Toast.makeText(owner.requireContext(), "User not logged in", Toast.LENGTH_SHORT).show()
        }
    }
}
