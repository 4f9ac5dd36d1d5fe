package network

/** Volley's request and parsed response. */
typealias NetworkRequest = com.android.volley.Request<*>
typealias NetworkResponse = com.android.volley.Response<*>
