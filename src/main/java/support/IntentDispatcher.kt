/*
 * Broadcasts intents only within this package; setPackage changes the caller's own intent, not a
 * copy.
 */
package support

import android.content.Context
import android.content.Intent

/** Delivers a messaging intent inside this app. */
class IntentDispatcher(private val context: Context) {
    fun dispatch(intent: Intent) {
        context.sendBroadcast(intent.setPackage(context.packageName))
    }
}
