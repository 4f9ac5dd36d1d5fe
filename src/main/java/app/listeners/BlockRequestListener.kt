/*
 * Handles both outcomes of one Volley string request in a single object, so the same instance can
 * be given as the listener and as the error listener.
 */
package app.listeners

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError

/** Volley listener for the block requests: the reply is logged, an error is toasted on [context]. */
class BlockRequestListener(val context: Context, val kind: Int) : Response.Listener<String>, Response.ErrorListener {

    override fun onResponse(response: String?) {
        Log.d("BlockUser", "Response: $response")
    }

    override fun onErrorResponse(error: VolleyError) {
        // When error.message is null, the string template prints the text null inside the toast.
        Toast.makeText(context, "Network error: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
