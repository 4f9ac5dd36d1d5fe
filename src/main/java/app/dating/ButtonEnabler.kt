package app.dating

import android.widget.Button

/**
 * (Boolean) -> Unit lambdas that set whether a button is enabled.
 */
class ButtonEnabler(private val button: Button, private val mode: Int) : (Boolean) -> Unit {
    /**
     * Both branches set the same value, so the result does not depend on mode.
     */
    override fun invoke(isRegistered: Boolean) {
        when (mode) {
            0 -> {
                button.isEnabled = isRegistered
            }
            else -> {
                button.isEnabled = isRegistered
            }
        }
    }
}
