/*
 * Handles dialog button presses for the dating screen: action 0 returns to setup with a back-stack
 * entry, and any other action reopens the age filter dialog and dismisses this one.
 */
package app.dating

import android.content.DialogInterface
import androidx.fragment.app.commit
import com.dravatix.DatingFragment
import com.dravatix.R
import com.dravatix.SetupFragment

class DialogClickListener(
    val fragment: DatingFragment,
    val action: Int
) : DialogInterface.OnClickListener {
    /**
     * The pressed button is ignored, so only the action code decides the outcome.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = when(action) {
        0 -> {
            // Back to Setup
            fragment.parentFragmentManager.commit {
                replace(R.id.dating_fragment_container, SetupFragment())
                addToBackStack(null)
            }
        }
        else -> {
            fragment.showAgeFilterDialog()
            dialog.dismiss()
        }
    }
}
