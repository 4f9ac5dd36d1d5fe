/*
 * Supplies values for a MainActivity by kind. The one-argument constructor gives kind 1, which
 * returns the private "login_prefs" preferences. The two-argument constructor gives kind 0, whose
 * invoke throws UninitializedPropertyAccessException and ignores its string.
 */
package app.dating

import android.content.Context
import com.dravatix.MainActivity

class PrefsProvider private constructor(
    val kind: Int,
    val activity: MainActivity,
) : () -> Any? {

    constructor(activity: MainActivity) : this(1, activity)

    constructor(activity: MainActivity, s: String) : this(0, activity)

    override fun invoke(): Any? {
        if (kind != 0) {
            return this.activity.getSharedPreferences("login_prefs", Context.MODE_PRIVATE)
        }
        val o = MainActivity.defaultValue
        throw UninitializedPropertyAccessException("lateinit property profileViewModel has not been initialized")
    }
}
