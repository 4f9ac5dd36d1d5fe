/*
 * Wraps a token string. encode serializes the token, app version and timestamp to JSON, leaves out
 * a null app version and returns null on JSONException.
 */
package support

import org.json.JSONException
import org.json.JSONObject

/** A cached messaging token. */
class Token(val value: String) {
    companion object {
        @JvmStatic
        fun encode(token: String, appVersion: String?, timestamp: Long): String? = try {
            JSONObject().put("token", token).put("appVersion", appVersion).put("timestamp", timestamp).toString()
        } catch (e: JSONException) {
            null
        }
    }
}
