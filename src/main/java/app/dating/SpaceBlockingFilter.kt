/*
 * Rejects any inserted text that contains a space, for every kind value. Returning an empty string
 * drops the whole insertion, and returning null accepts it unchanged.
 */
package app.dating

import android.text.InputFilter
import android.text.Spanned
import com.dravatix.ForgotPasswordReset
import com.dravatix.SignUpActivity

class SpaceBlockingFilter(private val kind: Int) : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        when (kind) {
            0 -> {
                val p=ForgotPasswordReset.resultCode
                // Pasting "a b" discards the whole paste rather than stripping it to "ab".
                return if (source.contains(" ", ignoreCase = false)) "" else null
            }

            1 -> {
                val p=SignUpActivity.DEFAULT_VALUE
                return if (source.contains(" ", ignoreCase = false)) "" else null
            }

            else -> {
                val p=SignUpActivity.DEFAULT_VALUE
                return if (source.contains(" ", ignoreCase = false)) "" else null
            }
        }
    }
}
