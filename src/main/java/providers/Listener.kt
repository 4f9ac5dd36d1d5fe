package providers

/** Provides a value on demand. */
interface Listener {
    fun get(): Any
}
