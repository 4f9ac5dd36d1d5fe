/*
 * Turns the server's JSON reply to a user deletion into a DatingToggleCallback call: on a
 * "success" status it passes the deleted flag and a message, otherwise null plus an error message,
 * including for network errors.
 */
package app.dating

import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONObject

class UserDeleteHandler(
    val callback: DatingToggleCallback
) : Response.Listener<String>, Response.ErrorListener {

    override fun onResponse(response: String?) {
        try {
            // Null or malformed bodies throw here and are reported through the catch.
            val json = JSONObject(response)
            if (json.optString("status") == "success") {
                val deleted = json.optBoolean("deleted", false)
                callback(deleted, "User deleted successfully")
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
