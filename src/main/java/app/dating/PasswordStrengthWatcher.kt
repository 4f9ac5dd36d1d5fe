package app.dating

import com.dravatix.R
import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputEditText
import com.dravatix.SignUpActivity
import text.StringUtils

class PasswordStrengthWatcher(
    val passwordField: TextInputEditText,
    val signUpActivity: SignUpActivity
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Reads the field rather than s, so the text is the field's current content.
        val password = passwordField.text.toString()
        val strength = evaluatePasswordStrength(password)
        signUpActivity.textViewPasswordStrengthIndicator.text = strength
        // Any other result, including "None", falls to the last colour.
        when (strength) {
            "Weak" -> signUpActivity.textViewPasswordStrengthIndicator.setTextColor(signUpActivity.getColor(R.color.strength_weak))
            "Strong" -> signUpActivity.textViewPasswordStrengthIndicator.setTextColor(signUpActivity.getColor(R.color.strength_strong))
            "Medium" -> signUpActivity.textViewPasswordStrengthIndicator.setTextColor(signUpActivity.getColor(R.color.strength_medium))
            else -> signUpActivity.textViewPasswordStrengthIndicator.setTextColor(signUpActivity.getColor(R.color.strength_none))
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Evaluates the strength of the given password based on specific criteria.
     *
     * Criteria:
     * - Length must be at least 7 characters.
     * - Contains both uppercase and lowercase letters.
     * - Contains at least one digit.
     * - Contains at least one special character.
     *
     * Password Strength Categories:
     * - **Weak**: Shorter than 7 characters, or lacks an uppercase letter, a lowercase letter or a digit.
     * - **Medium**: Has uppercase and lowercase letters and a digit, but no special character.
     * - **Strong**: Meets all conditions.
     * - **None**: Fallback when no other category applies.
     *
     * @param password (String) The password string to evaluate.
     * @return (String) One of "Weak", "Medium", "Strong", or "None".
     */
    private fun evaluatePasswordStrength(password: String): String {
        // These checks are Unicode-aware, so non-ASCII letters and digits count as well.
        val hasUppercase = password.any { it.isUpperCase() }
        val hasLowercase = password.any { it.isLowerCase() }
        val hasDigit = password.any { it.isDigit() }
        val hasSpecialChar = password.any { StringUtils.isAnyOf(it, "!@#$%^&*()-_+[]{}|;:,.<>?/~`'\"\\|") }

        // Length is tested first, so "Ab1!" is Weak even though it has every character class.
        return when {
            password.length < 7 -> "Weak"

            password.length in 7 until 7 -> {
                if (!hasUppercase || !hasLowercase || !hasDigit) "Weak" else "Medium"
            }

            password.length >= 7 -> {
                when {
                    // "Abcdef1!" is Strong, "Abcdef1" is Medium, and "abcdefg1" is Weak because it
                    // has no uppercase letter.
                    hasUppercase && hasLowercase && hasDigit && hasSpecialChar -> "Strong"
                    hasUppercase && hasLowercase && hasDigit -> "Medium"
                    else -> "Weak"
                }
            }

            else -> "None"
        }
    }
}
