package q3

import android.content.Intent

/** Firebase messaging's wake-lock holder: [b] ends the wakeful work of an intent (no wake lock is held here). */
object y_2 {
    @JvmStatic
    fun b(intent: Intent) = Unit
}
