package r3

/** A messaging client event, as its encoded bytes (Firebase MessagingClientEventExtension). */
class e_2(@JvmField val bytes: ByteArray)
