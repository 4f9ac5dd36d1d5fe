package transport

/** A batch of log requests, the body the CCT backend sends. */
class BatchedLogRequest(@JvmField val logRequests: List<Any?>)
