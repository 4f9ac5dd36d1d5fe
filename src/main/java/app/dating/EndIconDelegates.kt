/*
 * Small helpers for Material text-field end icons, plus two reflection accessors for members that
 * MaterialCalendar and Chip keep non-public. The delegates read the layout's current EditText on
 * each call, so they follow a field set after construction. The reflection helpers look the member
 * up by name on every call and throw NoSuchMethodException or NoSuchFieldException if the library
 * class lacks it.
 */
package app.dating

import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import android.widget.EditText
import com.google.android.material.chip.Chip
import com.google.android.material.datepicker.MaterialCalendar
import com.google.android.material.textfield.TextInputLayout

/** The clear-text end icon of [layout]. */
class ClearTextEndIconDelegate(val layout: TextInputLayout) {
    val editText: EditText? get() = layout.editText
    fun refreshIconState() {
        // A missing EditText counts as empty, so the icon is hidden.
        layout.isEndIconVisible = !editText?.text.isNullOrEmpty()
    }
}

/** The drop-down end icon of [layout]: shows or hides the field's drop-down list. */
class DropdownMenuEndIconDelegate(val layout: TextInputLayout) {
    fun showHideDropdown() {
        // Returns quietly when the field is missing or is not an AutoCompleteTextView, so on plain
        // fields this does nothing.
        val field = layout.editText as? AutoCompleteTextView ?: return
        if (field.isPopupShowing) field.dismissDropDown() else field.showDropDown()
    }
}

/** The password-toggle end icon of [layout] over its [editText]. */
class PasswordToggleEndIconDelegate(val layout: TextInputLayout, val editText: EditText) {
    fun refreshIconState() {
        layout.refreshEndIconDrawableState()
    }
}

/** MaterialCalendar's own day/year selector toggle (package-private there). */
fun MaterialCalendar<*>.toggleVisibleSelector() {
    MaterialCalendar::class.java.getDeclaredMethod("toggleVisibleSelector")
        .apply { isAccessible = true }
        .invoke(this)
}

/** The listener a Chip hands its checked changes to (private there). */
val Chip.checkedChangeListener: CompoundButton.OnCheckedChangeListener?
    get() = Chip::class.java.getDeclaredField("onCheckedChangeListener")
        .apply { isAccessible = true }
        .get(this) as CompoundButton.OnCheckedChangeListener?
