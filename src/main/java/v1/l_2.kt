package v1

/** A batch of log requests, the body the CCT backend sends. */
class l_2(@JvmField val a: List<Any?>)
