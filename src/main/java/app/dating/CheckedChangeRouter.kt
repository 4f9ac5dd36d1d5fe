package app.dating

import android.view.KeyEvent
import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import com.dravatix.EULAActivity

class CheckedChangeRouter(private val listenerHolder: KeyEvent.Callback, private val position: Int):
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (position) {
            0 -> {
                val checkedChangeListener = listenerHolder as EULAActivity
                checkedChangeListener.accepted = isChecked
                checkedChangeListener.okButton.isEnabled = isChecked
                checkedChangeListener.okButton.setBackgroundColor(
                    if (checkedChangeListener.accepted) checkedChangeListener.resources.getColor(android.R.color.holo_blue_dark)
                    else checkedChangeListener.resources.getColor(android.R.color.darker_gray)
                )
            }
            else -> (listenerHolder as Chip).s?.onCheckedChanged(buttonView, isChecked)
        }
    }
}
