package common

/** An item of a tracked list (reported by its class name). */
open class ExploreItem
