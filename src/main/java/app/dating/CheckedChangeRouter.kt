/*
 * Sends checked-state changes to one of two owners, chosen by kind. Kind 0 drives an EULA
 * acceptance screen, and any other kind forwards the event to a Chip's own listener.
 */
package app.dating

import android.view.KeyEvent
import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import com.dravatix.EULAActivity

class CheckedChangeRouter(private val owner: KeyEvent.Callback, private val kind: Int):
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> {
                val activity = owner as EULAActivity
                activity.accepted = isChecked
                activity.okButton.isEnabled = isChecked
                // The button colour is read from activity.accepted, which was just set from
                // isChecked. Checking the box gives dark blue, and unchecking it gives grey.
                activity.okButton.setBackgroundColor(
                    if (activity.accepted) activity.resources.getColor(android.R.color.holo_blue_dark)
                    else activity.resources.getColor(android.R.color.darker_gray)
                )
            }
            else -> (owner as Chip).checkedChangeListener?.onCheckedChanged(buttonView, isChecked)
        }
    }
}
