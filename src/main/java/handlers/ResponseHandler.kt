/*
 * Forwards a successful body, possibly null, to callback unchanged. Errors never reach callback,
 * so a caller waiting on it gets no signal.
 */
package handlers

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

/** Volley listener pair for UserStatusRequest: the reply goes to [callback], an error is logged. */
class ResponseHandler(val callback: (String?) -> Unit) : Response.Listener<String>, Response.ErrorListener {

    override fun onResponse(response: String?) {
        callback(response)
    }

    override fun onErrorResponse(error: VolleyError) {
        Log.e("UserStatusRequest", "Error: ${error.message}")
    }
}
