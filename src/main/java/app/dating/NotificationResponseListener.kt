/*
 * Turns a Volley string response or error into a single call on a NotificationResultLambda with a
 * success flag, a message and an optional notification count. Any parse problem, such as text that
 * is not JSON or a missing "success" or "message" key, is reported as a failure with a null count
 * instead of being thrown.
 */
package app.dating

import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONObject

/**
 * A combined error and success listener for handling server responses
 * to chat request notifications.
 * Parses JSON responses and invokes callback with result information.
 */
class NotificationResponseListener : Response.ErrorListener, Response.Listener<String> {
  val listener: NotificationResultLambda

  constructor(listener: NotificationResultLambda) {
    this.listener = listener
  }

  override fun onErrorResponse(error: VolleyError) {
    listener.invoke(false, "Volley error: ${error.message}", null)
  }

  override fun onResponse(response: String) {
    try {
      val json = JSONObject(response)
      val success = json.getBoolean("success")
      val msg = json.getString("message")
      // The count is null when the key is absent, even when success is true.
      val notificationCount =
        if (json.has("number_of_notifications")) json.getInt("number_of_notifications") else null
      listener.invoke(success, msg, notificationCount)
    } catch (e: Exception) {
      listener.invoke(false, "Invalid response: ${e.message}", null)
    }
  }
}
