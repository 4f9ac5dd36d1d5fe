/*
 * The target's arity must match its use: one String parameter for replies, and no parameter for
 * errors when kind is 0 or 1. A mismatched target throws ClassCastException only when Volley calls
 * back.
 */
package app.dating

import com.android.volley.Response
import com.android.volley.VolleyError

/** A Kotlin function as a Volley listener: the reply goes to [target]; on an error kinds 0 and 1 run it, other kinds get the error text. */
class ResponseCallback(val target: Any, val kind: Int) : Response.Listener<String>, Response.ErrorListener {

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(response: String) {
        (target as (String) -> Any?).invoke(response)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onErrorResponse(error: VolleyError) {
        // error.message may be null; toString then passes the text "null".
        when (kind) {
            0, 1 -> (target as () -> Any?).invoke()
            else -> (target as (String) -> Any?).invoke(error.message.toString())
        }
    }
}
