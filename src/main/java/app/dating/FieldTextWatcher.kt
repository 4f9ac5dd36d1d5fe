/*
 * Reacts to every keystroke in one of two ways, chosen by mode: it enables the send button only
 * while the text looks like an email, or it scores the password and shows a coloured strength
 * label. Both paths re-check the whole text each time, so the button or label always matches what
 * is in the field. The other two TextWatcher callbacks do nothing.
 */
package app.dating

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import com.dravatix.ForgotPasswordReset
import com.dravatix.R

/**
 * With mode 0, owner is a ForgotPasswordReset and the text is an email. Otherwise it
 * is a ProfileEditFragment and the text is a password.
 */
class FieldTextWatcher(private val owner: Any?, private val mode: Int) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        when (mode) {
            0 -> {
                val email = s.toString().trim()
                // owner must be the type that mode 0 expects, or this cast throws
                // ClassCastException on the first keystroke.
                val activity = owner as ForgotPasswordReset
                val isValidEmail = email.isNotEmpty() &&
                        Patterns.EMAIL_ADDRESS.matcher(email).matches()
                activity.sendButton.isEnabled = isValidEmail
            }

            else -> {
                val password = s.toString()
                val strength = ProfileEditFragment.calculatePasswordStrength(password)
                val fragment = owner as ProfileEditFragment
                // Scores 0 and 1 give the weak label, 2 gives moderate, and 3 and 4 give strong.
                // Any other score, such as 5 or -1, clears the label and sets the colour to black.
                val (strengthText, textColor) = when (strength) {
                    1 , 0 -> "Weak Password" to
                            fragment.requireContext().getColor(R.color.weakness)
                    2 -> "Moderate Password" to
                            fragment.requireContext().getColor(R.color.bittersweet)
                    3, 4 -> "Strong Password" to
                            fragment.requireContext().getColor(R.color.strength)
                    else -> "" to fragment.requireContext().getColor(android.R.color.black)
                }

                fragment.passwordStrengthTextView.text = strengthText
                fragment.passwordStrengthTextView.setTextColor(textColor)
            }
        }
    }

    override fun afterTextChanged(s: Editable) {
    }
}
