/*
 * Action a ProfileFragment runs for one peer, with the integer kind choosing what happens. Kinds 0
 * and 1 pass the peer name to the view model's chat-room request, each with a RefreshButtonReset
 * that carries the same kind. Any other kind deletes that peer's stored messages from the
 * UserProfile preferences and confirms with a toast.
 */
package app.dating

import android.content.Context
import android.widget.Toast

class ChatHistoryClearAction(
    private val owner: ProfileFragment,
    private val peerName: String,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // Look up the chat room through the view model; the handler's kind picks the follow-up
                val callback = RefreshButtonReset(owner, 0)
                owner.profileViewModel.requestChatRoom(peerName, callback)
            }

            1 -> {
                val callback = RefreshButtonReset(owner, 1)
                owner.profileViewModel.requestChatRoom(peerName, callback)
            }

            else -> {
                // Clear local chat history
                val prefs = owner.requireContext()
                    .getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
                // The key must match "chatMessages_" plus the peer name exactly, and apply()
                // writes in the background, so the toast can show before the removal reaches disk.
                prefs.edit()
                    .remove("chatMessages_$peerName")
                    .apply()

                Toast.makeText(
                    owner.requireContext(),
                    "Chat history cleared for $peerName",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

}
