package encoding

/** JSON encoder configuration: object encoders, value encoders, fallback encoder, whether nulls are left out. */
class JsonEncoderConfig(@JvmField val objectEncoders: Any?, @JvmField val valueEncoders: Any?, @JvmField val fallbackEncoder: Any?, @JvmField val ignoreNullValues: Boolean)
