/*
 * Delivers a Volley response synchronously: the ExecutorDelivery's executor runs each posted
 * runnable at once, on the thread calling run.
 */
package responses

import com.android.volley.ExecutorDelivery
import com.android.volley.Request
import com.android.volley.Response

/** Delivers [response] to [request]'s listeners, then runs [listener] (Volley's response delivery). */
class ResponseTask(val request: Request<*>, val response: Response<*>, val listener: Runnable?, val kind: Int) : Runnable {
    override fun run() {
        ExecutorDelivery { it.run() }.postResponse(request, response, listener)
    }
}
