/*
 * Receives both results of the forgot-password string request and only writes them to the log, so
 * the user sees nothing from this class either way.
 */
package app.network

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

/** Volley listener of the forgot-password request (kind 9 reply, kind 10 error): logs what came back. */
class ForgotPasswordListener(val kind: Int) : Response.Listener<String>, Response.ErrorListener {

    override fun onResponse(response: String?) {
        Log.d("ForgotPasswordReset", "Response: $response")
    }

    override fun onErrorResponse(error: VolleyError) {
        Log.e("ForgotPasswordReset", "Error: ${error.message}")
    }
}
