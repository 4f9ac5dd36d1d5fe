package transport

/** One CCT backend request: destination [url], body [body] (a [BatchedLogRequest]), API key [apiKey]. */
class BackendRequest(@JvmField val url: java.net.URL, @JvmField val body: Any, @JvmField val apiKey: String?)
