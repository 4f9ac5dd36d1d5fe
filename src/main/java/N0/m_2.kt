package N0

/** One CCT backend request: destination [l], body [m_3] (a v1.l_2), API key [n]. */
class m_2(@JvmField val l: java.net.URL, @JvmField val m_3: Any, @JvmField val n: String?)
