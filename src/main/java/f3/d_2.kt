package f3

/** JSON encoder configuration: object encoders [a], value encoders [b], fallback encoder [c], ignore nulls [d]. */
class d_2(@JvmField val a: Any?, @JvmField val b: Any?, @JvmField val c: Any?, @JvmField val d: Boolean)
