/*
 * Wraps Kotlin's synchronized lazy. The cast to T is unchecked, so a wrong type fails only where
 * the caller uses the value.
 */
package app.util

/** A lazily computed value (kotlin.Lazy) whose initializer returns Any?; value is cast to the caller's T. */
class LazyHolder<T>(initializer: () -> Any?) : Lazy<T> {
    private val lazyValue = lazy(initializer)

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() = lazyValue.value as T

    override fun isInitialized(): Boolean = lazyValue.isInitialized()
}
