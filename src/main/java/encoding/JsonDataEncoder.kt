package encoding

/** A JSON data encoder; [config] holds its configuration (a [JsonEncoderConfig]). */
class JsonDataEncoder(@JvmField val config: Any?)
