package inject

/** Holds one instance. */
class InstanceHolder(@JvmField val instance: Any?)
