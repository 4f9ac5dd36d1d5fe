package network

/** Volley's response listener, for any response type. */
typealias ResponseHandler = com.android.volley.Response.Listener<Any?>
