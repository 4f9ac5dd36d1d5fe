/*
 * Tracks in-flight token tasks in a plain map, and delivers intents in-app as a package-scoped
 * broadcast that returns an already-finished task.
 */
package messaging

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** Token requests in flight by entity (Firebase RequestDeduplicator), and in-app delivery of messaging intents. */
class RequestDeduplicator {
    @JvmField
    val getTokenRequests: MutableMap<String, Task<*>> = HashMap()

    companion object {
        @JvmStatic
        fun deliverIntent(context: Context, intent: Intent, foreground: Boolean): Task<Any?> {
            // The copy leaves the caller's intent without the package restriction.
            context.sendBroadcast(Intent(intent).setPackage(context.packageName))
            return Tasks.forResult<Any?>(-1)
        }
    }
}
