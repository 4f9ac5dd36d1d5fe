/*
 * Reacts to setup text fields only after each edit: mode 0 shows the current length out of 200 in
 * titleView, and any other mode flags the age field when the entered number is below 18.
 */
package app.dating

import android.text.Editable
import android.text.TextWatcher
import com.dravatix.SetupFragment

class SetupTextWatcher(
    private val fragment: SetupFragment,
    private val mode: Int
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        when (mode) {
            0 -> {
                // A null Editable counts as 0, and 57 characters, for example, display as 57/200.
                val length = s?.length ?: 0
                fragment.binding.titleView.text = "$length/200"
            }

            else -> {
                val age = s.toString().toIntOrNull()
                // Empty or non-numeric text parses to null and sets no error.
                if (age != null && age < 18) {
                    fragment.binding.emailInput.error = "Age must be 18 or older"
                }
            }
        }
    }

    private fun onChangeStartA(start: Int, count: Int, after: Int, s: CharSequence?) {}
    private fun onChangeStartB(start: Int, count: Int, after: Int, s: CharSequence?) {}
    private fun onChangeStartC(start: Int, before: Int, count: Int, s: CharSequence?) {}
    private fun onChangeStartD(start: Int, before: Int, count: Int, s: CharSequence?) {}
}
