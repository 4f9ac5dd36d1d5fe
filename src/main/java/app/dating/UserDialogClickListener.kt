/*
 * Handles a dialog button on DatingFragment for the shown DatingUserProfile. Kind 0 queues a block
 * request for the profile name through UserQueryRequest and toasts the result. Other kinds queue a
 * ServerRequest whose success and error both go to a UserNotificationInserter. In both cases the
 * top card is swiped away while the top position still lies inside the profiles list.
 */
package app.dating

import android.content.DialogInterface
import android.widget.Toast
import app.listeners.BlockRequestListener
import app.work2.ContextHelper
import com.dravatix.DatingFragment

class UserDialogClickListener : DialogInterface.OnClickListener {
  val fragment: DatingFragment

  val profile: DatingUserProfile

  val kind: Int

  constructor(fragment: DatingFragment, profile: DatingUserProfile, kind: Int) {
    this.fragment = fragment
    this.profile = profile
    this.kind = kind
  }

  override fun onClick(dialog: DialogInterface, which: Int) {
    when (kind) {
      0 -> {
        ContextHelper.newRequestQueue(fragment.requireContext())
            .add(UserQueryRequest(fragment.username, profile.name, BlockRequestListener(fragment.requireContext(), 1), BlockRequestListener(fragment.requireContext(), 2), 2, false))
        fragment.isLoading = true
        Toast.makeText(fragment.requireContext(), "${profile.name} has been blocked.", Toast.LENGTH_SHORT).show()
        // Update the card stack while profiles remain
        val manager = fragment.manager

        // For example, with 5 profiles and topPosition 5, the stack is already past its last card,
        // so no swipe is made.
        if (manager.topPosition < fragment.profiles.size) {
          fragment.binding.cardStackView.swipe()
        }
      }
      else -> {
        val context = fragment.requireContext()
        val inserter = UserNotificationInserter(profile, fragment)
        ContextHelper.newRequestQueue(context)
            .add(ServerRequest(2, NotificationInsertResponseListener(inserter), NotificationInsertResponseListener(inserter), profile.name))
        // Update the card stack while profiles remain
        val manager = fragment.manager

        if (manager.topPosition < fragment.profiles.size) {
          fragment.binding.cardStackView.swipe()
        }
      }
    }
  }
}
