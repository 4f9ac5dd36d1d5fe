package u1

import java.net.URL

/** A CCT backend's HTTP reply: status [a], redirect location [b], next request wait in ms [c]. */
class b_2(@JvmField val a: Int, @JvmField val b: URL?, @JvmField val c: Long)
