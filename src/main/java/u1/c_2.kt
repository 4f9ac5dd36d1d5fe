package u1

/** The CCT transport backend: its JSON data encoder [a] and its read timeout in ms [g]. */
class c_2(@JvmField val a: f3.c_2, @JvmField val g: Int)
