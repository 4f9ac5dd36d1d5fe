/*
 * Turns a plain-text server reply or a Volley failure into one call of a two-argument callback: a
 * uuid or a message. Volley calls onResponse for a delivered body and onErrorResponse for
 * transport or HTTP failures. The callback's return value is ignored.
 */
package app.dating

import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject

/**
 * Volley listener, parameterized by callback.
 * Parses "status" from response JSON: success extracts "uuid", failure extracts "message".
 */
class BluetoothUuidResponseHandler(private val callback: (String?, String?) -> Any?) :
    Response.Listener<String>, Response.ErrorListener {

    override fun onResponse(response: String) {
        try {
            // Example: {"status":"success","uuid":"X"} calls callback("X", null);
            // {"status":"fail","message":"taken"} calls callback(null, "taken"); a body that is
            // not JSON calls callback(null, "Invalid JSON response").
            val jsonObject = JSONObject(response)
            val status = jsonObject.getString("status")

            // Only the exact string "success" counts as success. Any other status, including
            // different letter case, is read as a failure carrying "message".
            if (status == "success") {
                val uuid = jsonObject.getString("uuid")
                callback.invoke(uuid, null)
            } else {
                val message = jsonObject.getString("message")
                callback.invoke(null, message)
            }
        } catch (e: JSONException) {
            // A missing uuid or message also throws JSONException, so the callback gets exactly
            // one of uuid or error text.
            callback.invoke(null, "Invalid JSON response")
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        // A null error message falls back to "Network error".
        callback.invoke(null, error.message ?: "Network error")
    }
}
