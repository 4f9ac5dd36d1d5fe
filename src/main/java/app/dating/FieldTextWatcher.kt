package app.dating

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import com.dravatix.ForgotPasswordReset
import com.dravatix.R

/**
 * With dialog 0, customDialogClass is a ForgotPasswordReset and the text is an email. Otherwise it
 * is a ProfileEditFragment and the text is a password.
 */
class FieldTextWatcher(private val customDialogClass: Any?, private val dialog: Int) : TextWatcher {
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
        when (dialog) {
            0 -> {
                // Trimming keeps surrounding spaces from disabling the button. Sending is enabled
                // only for a non-empty address that matches the platform email pattern.
                val email = s.toString().trim()
                val activity = customDialogClass as ForgotPasswordReset
                val isValidEmail = email.isNotEmpty() &&
                        Patterns.EMAIL_ADDRESS.matcher(email).matches()
                activity.sendButton.isEnabled = isValidEmail
            }

            else -> {
                val user = s.toString()
                val strength = ProfileEditFragment.calculatePasswordStrength(user)
                val fagment = customDialogClass as ProfileEditFragment
                // Scores 0–1 are weak, 2 moderate and 3–4 strong. Any other value clears the label
                // and shows it in black.
                val (strengthText, textColor) = when (strength) {
                    1 , 0 -> "Weak Password" to
                            fagment.requireContext().getColor(R.color.weakness)
                    2 -> "Moderate Password" to
                            fagment.requireContext().getColor(R.color.bittersweet)
                    3, 4 -> "Strong Password" to
                            fagment.requireContext().getColor(R.color.strength)
                    else -> "" to fagment.requireContext().getColor(android.R.color.black)
                }

                fagment.passwordStrengthTextView.text = strengthText
                fagment.passwordStrengthTextView.setTextColor(textColor)
            }
        }
    }

    override fun afterTextChanged(s: Editable) {
    }
}
