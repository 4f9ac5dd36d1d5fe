/*
 * Supplies a wakeful-intent completion hook whose body does nothing, so calls have no effect.
 */
package messaging

import android.content.Intent

/** Firebase messaging's wake-lock holder: [completeWakefulIntent] ends the wakeful work of an intent (no wake lock is held here). */
object WakeLockHolder {
    @JvmStatic
    fun completeWakefulIntent(intent: Intent) = Unit
}
