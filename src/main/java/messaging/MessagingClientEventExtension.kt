package messaging

/** A messaging client event, as its encoded bytes (Firebase MessagingClientEventExtension). */
class MessagingClientEventExtension(@JvmField val bytes: ByteArray)
