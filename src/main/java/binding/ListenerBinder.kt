/*
 * A single-method factory; callers get an untyped decoder and must cast it.
 */
package binding

/** Makes a decoder for its bound request. */
interface ListenerBinder {
    fun createDecoder(): Any
}
