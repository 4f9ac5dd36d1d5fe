/*
 * Returns a Collection's exact size, and 10 for other iterables.
 */
package util

/** Kotlin's collectionSizeOrDefault(10) under the name the callers use. */
object CollectionSizes {
    @JvmStatic
    fun collectionSize(items: Iterable<*>): Int = if (items is Collection<*>) items.size else 10
}
