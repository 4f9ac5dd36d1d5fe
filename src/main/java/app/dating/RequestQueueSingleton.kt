/*
 * Hands out one shared RequestQueue behind a synchronized factory, rebuilding it only when the
 * application context changes.
 */
package app.dating

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/** The app's one Volley RequestQueue, made from the application context. */
class RequestQueueSingleton private constructor(val appContext: Context) {
    val requestQueue: RequestQueue = Volley.newRequestQueue(appContext)

    companion object {
        @Volatile
        private var instance: RequestQueueSingleton? = null

        @JvmStatic
        fun getInstance(context: Context): RequestQueueSingleton = synchronized(this) {
            // applicationContext can be null for a context that is not yet attached, and the given
            // context is used then. The cached queue is reused only if it was built from this
            // exact context object; otherwise a new one replaces it.
            val app = context.applicationContext ?: context
            instance?.takeIf { it.appContext === app } ?: RequestQueueSingleton(app).also { instance = it }
        }
    }
}
