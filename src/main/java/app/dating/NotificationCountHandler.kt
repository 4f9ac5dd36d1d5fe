/*
 * Turns the server's notification-count reply into exactly one callback call with a success flag,
 * a message and an optional count.
 */
package app.dating

import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONObject

/**
 * Volley listener, parameterized by callback.
 * Parses the notification count response and invokes the callback.
 */
class NotificationCountHandler(private val callback: NotificationResultLambda) :
    Response.ErrorListener, Response.Listener<String> {

    override fun onErrorResponse(error: VolleyError) {
        callback.invoke(false, "Volley error: ${error.message}", null)
    }

    override fun onResponse(response: String) {
        try {
            val json = JSONObject(response)
            val success = json.getBoolean("success")
            val message = json.getString("message")
            // count is null when the key is absent. A missing success or message key, or a body
            // that is not an object, throws and goes to the catch, so the callback still runs once
            // with false.
            val count = if (json.has("number_of_notifications")) json.getInt("number_of_notifications") else null
            callback.invoke(success, message, count)
        } catch (e: Exception) {
            callback.invoke(false, "Invalid response: ${e.message}", null)
        }
    }
}
