/*
 * Turns the server's JSON reply about a username into a DatingToggleCallback call, passing the
 * exists flag with no message on success and null with an error message on failure, bad JSON or
 * network error.
 */
package app.dating

import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONObject

class UsernameExistsHandler(
    val callback: DatingToggleCallback
) : Response.Listener<String>, Response.ErrorListener {

    override fun onResponse(response: String?) {
        try {
            val json = JSONObject(response)
            if (json.optString("status") == "success") {
                // A reply without "exists" reads as false.
                val exists = json.optBoolean("exists", false)
                callback(exists, null)
            } else {
                val message = json.optString("message", "Unknown error")
                callback(null, message)
            }
        } catch (e: Exception) {
            callback(null, "JSON parse error: ${e.message}")
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        callback(null, "Network error: ${error.message}")
    }
}
