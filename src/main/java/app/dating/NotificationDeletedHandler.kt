/*
 * Runs after a notification is deleted, receiving the server message. It shows a toast, drops the
 * locally stored chat with userB, and queues a ServerRequest for the shared chat room. The success
 * path goes through a DispatchCallback wrapping ChatroomDeletedHandler, which removes the item
 * from the fragment's list.
 */
package app.dating

import android.content.Context
import android.widget.Toast
import app.callbacks.DispatchCallback
import app.callbacks.ResultDispatcher
import app.work2.requestQueue

class NotificationDeletedHandler(
    private val owner: ProfileFragment,
    private val userA: String,
    private val userB: String,
    private val item: NotificationItem
) : (String) -> Unit {
    // Once the notification is deleted, ask the server to delete the chatroom of both users
    override fun invoke(notifMessage: String) {
        Toast.makeText(
            owner.requireContext(),
            "Notification deleted: $notifMessage",
            Toast.LENGTH_SHORT
        ).show()

        // The chatroom id joins both usernames in sorted order
        val chatRoomParams = if (userA < userB) "${userA}_$userB" else "${userB}_$userA"
        val chatDeactCtx = owner.requireContext()
        val chatDeactPrefs = chatDeactCtx.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        // Only userB's key is removed, the same key ChatHistoryClearAction clears for a peer.
        chatDeactPrefs.edit().remove("chatMessages_" + userB).apply()

        val ctx = owner.requireContext()
        // This one instance serves both the DispatchCallback and the ResultDispatcher.
        val errorCallback = FragmentResultCallback(
            owner,
            2
        )
        val request = ServerRequest(
            chatRoomParams,
            DispatchCallback(
                14,
                ChatroomDeletedHandler(
                    owner,
                    item
                ),
                errorCallback
            ),
            ResultDispatcher(
                errorCallback,
                17
            ),
            0
        )

        ctx.requestQueue().add(request)
    }

}
