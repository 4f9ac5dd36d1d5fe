package storage

/** What a corrupt resource is handled with: its key and the request that read it. */
class CorruptionHandler(val key: Any?, val request: Any?)
