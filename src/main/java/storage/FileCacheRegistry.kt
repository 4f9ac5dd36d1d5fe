/*
 * Shares one insertion-ordered set of paths; callers synchronize on lock around every access.
 */
package storage

/** The paths of the files in use, guarded by [lock]. */
object FileCacheRegistry {
    @JvmField
    val lock = Any()

    @JvmField
    val files = LinkedHashSet<String>()
}
