package D1

/** One metadata entry of a stored event: name [a], value [b]. */
class h(@JvmField val a: String, @JvmField val b: String)
