package persistence

/** One metadata entry of a stored event: [name] and [value]. */
class EventMetadata(@JvmField val name: String, @JvmField val value: String)
