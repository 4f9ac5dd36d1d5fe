/*
 * Declares a supplier whose get returns a non-null value when called.
 */
package providers

/** Provides a value on demand. */
interface ValueProvider {
    fun get(): Any
}
