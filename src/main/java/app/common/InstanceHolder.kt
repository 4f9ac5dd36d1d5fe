package app.common

/** The companion holder of the request-queue singleton role merged into UserInfoWindowAdapter; kind tells whose it is. */
class InstanceHolder(@JvmField val kind: Int)
