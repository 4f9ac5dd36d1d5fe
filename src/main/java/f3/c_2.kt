package f3

/** A JSON data encoder; [l] holds its configuration (a [d_2]). */
class c_2(@JvmField val l: Any?)
