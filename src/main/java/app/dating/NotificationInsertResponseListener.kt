/*
 * Adapts a Volley string request to UserNotificationInserter's three-argument invoke, so the
 * inserter sees success, a message and an optional count whichever path fires.
 */
package app.dating

import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONObject

/**
 * Callback wrapper to process success and error responses of a request.
 * Parses the JSON response and passes the result to the inserter callback.
 */
class NotificationInsertResponseListener : Response.Listener<String>, Response.ErrorListener {
  val owner: UserNotificationInserter

  constructor(owner: UserNotificationInserter) {
    this.owner = owner
  }

  override fun onErrorResponse(error: VolleyError) {
    owner.invoke(false, "Volley error: ${error.message}", null)
  }

  override fun onResponse(response: String) {
    try {
      val json = JSONObject(response)
      // success and message are required; if either is missing, the catch sends (false, "Invalid
      // response: ...", null).
      val success = json.getBoolean("success")
      val msg = json.getString("message")
      // An absent count becomes null, e.g. {"success":true,"message":"ok"} gives (true, "ok",
      // null); a present value that is not an integer throws and lands in the catch.
      val notificationCount =
        if (json.has("number_of_notifications")) json.getInt("number_of_notifications") else null
      owner.invoke(success, msg, notificationCount)
    } catch (e: Exception) {
      owner.invoke(false, "Invalid response: ${e.message}", null)
    }
  }
}
