/*
 * Wraps the queue ContextHelper returns. Each getInstance call builds a new wrapper, and request
 * adds to that queue.
 */
package network

import android.content.Context
import app.work2.ContextHelper
import com.android.volley.Request
import com.android.volley.RequestQueue

/** Sends the app's /tee/ requests (sign-up, user lookups) on the app's request queue. */
class TeeRepository private constructor(private val queue: RequestQueue) {

    fun request(request: Request<*>) {
        queue.add(request)
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): TeeRepository = TeeRepository(ContextHelper.getRequestQueue(context))
    }
}
