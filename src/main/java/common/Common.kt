package common

import java.io.File

/** An item of a tracked list (reported by its class name). */
open class ExploreItem

/** Produces a file. */
typealias FileSupplier = () -> File
