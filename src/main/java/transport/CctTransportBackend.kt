package transport

/** The CCT transport backend: its JSON data encoder [dataEncoder] and its read timeout in ms [readTimeout]. */
class CctTransportBackend(@JvmField val dataEncoder: encoding.JsonDataEncoder, @JvmField val readTimeout: Int)
