package decoding

import app.dating.UserQueryRequest

/** Identifies a decoded resource. */
class ResourceKey(val value: Any?)

/** Decodes the resource of [key] for [request]. */
class ResourceDecoder(val key: ResourceKey, val request: UserQueryRequest)
