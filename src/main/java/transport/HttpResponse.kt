package transport

import java.net.URL

/** A CCT backend's HTTP reply: status [code], redirect location [redirectUrl], next request wait in ms [nextRequestMillis]. */
class HttpResponse(@JvmField val code: Int, @JvmField val redirectUrl: URL?, @JvmField val nextRequestMillis: Long)
