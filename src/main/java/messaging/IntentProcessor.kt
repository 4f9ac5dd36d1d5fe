/*
 * Declares a single completion hook that takes the finished intent.
 */
package messaging

import android.content.Intent

/** Firebase messaging's intent service side: [finishIntent] finishes the work for one intent. */
interface IntentProcessor {
    fun finishIntent(intent: Intent)
}
