/*
 * Handles swipes on two lists. On ExploreFragment (role 0) a left or right swipe opens a block or
 * report dialog for the user, and on ProfileFragment (role 1) a left swipe opens a confirm dialog
 * for the sender of the notification. Dragging is off, since no drag directions are given and
 * onMove returns false. The swiped row is not removed here; it is rebound at once, and removal is
 * left to the listeners given to the dialog buttons.
 */
package app.dating

import android.app.AlertDialog
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dravatix.R

class ProfileListCallback : ItemTouchHelper.SimpleCallback {
    val role: Int
    val fragment: Fragment

    constructor(fragment: ExploreFragment) : super(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        this.role = 0
        this.fragment = fragment
    }

    constructor(fragment: ProfileFragment) : super(0, ItemTouchHelper.LEFT) {
        this.role = 1
        this.fragment = fragment
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        if (role == 0) {
            val position = viewHolder.adapterPosition
            val exploreFragment = fragment as ExploreFragment
            // The item at the swiped position must be a UserProfile, or the cast throws; a null
            // username becomes an empty string.
            val username = (exploreFragment.userProfileAdapter.items[position] as UserProfile).username ?: ""
            // Captures the swiped position for a later removal through FormClickListener.
            val removeAction = ProfileRemoveAction(exploreFragment, position)
            val context = exploreFragment.profileRecyclerView.context
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_block_report, null)
            val titleView = dialogView.findViewById<TextView>(R.id.dialog_title)
            val confirmButton = dialogView.findViewById<ImageButton>(R.id.block_button)
            val cancelButton = dialogView.findViewById<ImageButton>(R.id.report_button)
            titleView.text = " $username"
            val dialog = AlertDialog.Builder(context).setView(dialogView).setCancelable(true).create()
            confirmButton.setOnClickListener(
                FormClickListener(dialog, context, username, exploreFragment, username, removeAction)
            )
            cancelButton.setOnClickListener(ClickActionListener(dialog, context, username, 0))
            dialog.show()
            // Redraws the swiped row so it slides back into place while the dialog is open.
            exploreFragment.userProfileAdapter.notifyItemChanged(position)
            return
        }
        val position = viewHolder.adapterPosition
        val fragment = fragment as ProfileFragment
        val context = fragment.requireContext()
        val logoutDialog = Dialog(context)
        logoutDialog.setContentView(R.layout.logout_dialog)
        logoutDialog.setCancelable(true)

        // Here the item must be a NotificationItem; its fromUser becomes the dialog title.
        val notification = fragment.profiles[position] as NotificationItem
        val sender = notification.fromUser
        logoutDialog.findViewById<TextView>(R.id.logoutDialogTitle).setText(sender)

        val buttonYes = logoutDialog.findViewById<ImageButton>(R.id.buttonYes)
        val buttonNo = logoutDialog.findViewById<ImageButton>(R.id.buttonNo)
        buttonYes.setOnClickListener(ProfileClickListener(fragment, logoutDialog, sender, position))
        buttonNo.setOnClickListener(ClickActionListener(fragment, logoutDialog, sender, 4))
        logoutDialog.show()
        // The same rebinding as above, so the notification stays visible behind the dialog.
        fragment.adapter.notifyItemChanged(position)
    }
}
