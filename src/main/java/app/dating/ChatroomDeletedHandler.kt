package app.dating

import android.widget.Toast

class ChatroomDeletedHandler(
    private val owner: ProfileFragment,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(chatMessage: String) {
        Toast.makeText(owner.requireContext(), "Chatroom deleted: $chatMessage", Toast.LENGTH_SHORT).show()
        // position must still point at this profile. Removing it shifts every later item down by
        // one.
        owner.profiles.removeAt(position)
        owner.adapter.notifyItemRemoved(position)
    }
}
