/*
 * Runnable that sets the view's colour to textColorPrimary, as CoreUtils.resolveColorAttr resolves
 * it against the view's context.
 */
package text

import android.widget.TextView

/** Delayed reset of a TextView's text colour (kind 7: back to the theme's primary text colour). */
class TextColorReset(private val view: TextView, private val kind: Int) : Runnable {
    override fun run() {
        view.setTextColor(com.dravatix.CoreUtils.resolveColorAttr(view.context, android.R.attr.textColorPrimary))
    }
}
