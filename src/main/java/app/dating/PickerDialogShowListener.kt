/*
 * Attaches the age dialog's positive-button handler once the dialog is showing, because
 * AlertDialog.getButton returns null before the dialog is created. Setting the button's own click
 * listener replaces the dialog's default handling. Pressing it runs the kind 0 branch of
 * MultiActionClickListener, and the dialog closes only when that code dismisses it.
 */
package app.dating

import android.content.DialogInterface
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import com.dravatix.DatingFragment

/**
 * Listener triggered when an age picker dialog is shown.
 * It attaches a click listener to a dialog button that saves the picked age range.
 */
class PickerDialogShowListener : DialogInterface.OnShowListener {
  val binding: AlertDialog

  val minAgePicker: NumberPicker

  val maxAgePicker: NumberPicker

  val fragment: DatingFragment

  constructor(
    binding: AlertDialog,
    minAgePicker: NumberPicker,
    maxAgePicker: NumberPicker,
    fragment: DatingFragment
  ) : super() {
    this.binding = binding
    this.minAgePicker = minAgePicker
    this.maxAgePicker = maxAgePicker
    this.fragment = fragment
  }

  override fun onShow(dialog: DialogInterface) {
    // Find the button in the dialog and attach the click listener
    val saveButton = binding.getButton(AlertDialog.BUTTON_POSITIVE)
    saveButton.setOnClickListener(MultiActionClickListener(minAgePicker,
            maxAgePicker, fragment, binding, 0))
  }
}
