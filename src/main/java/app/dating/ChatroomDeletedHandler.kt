package app.dating

import android.widget.Toast

class ChatroomDeletedHandler(
    private val owner: ProfileFragment,
    private val item: NotificationItem
) : (String) -> Unit {
    override fun invoke(chatMessage: String) {
        Toast.makeText(owner.requireContext(), "Chatroom deleted: $chatMessage", Toast.LENGTH_SHORT).show()
        // The row is looked up now, since rows removed meanwhile shift every later item down by one.
        val position = owner.profiles.indexOf(item)
        if (position < 0) return
        owner.profiles.removeAt(position)
        owner.adapter.notifyItemRemoved(position)
    }
}
