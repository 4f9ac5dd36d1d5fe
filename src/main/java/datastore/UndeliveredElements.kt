/*
 * One global, replaceable handler. The default does nothing, so undelivered elements vanish until
 * code assigns another handler.
 */
package datastore

/** Holder of the DataStore actor's undelivered-message handler: handler.onUndeliveredElement(message, cause). */
object UndeliveredElements {
    @JvmField
    var handler: Handler = Handler { _, _ -> }

    fun interface Handler {
        fun onUndeliveredElement(element: Any?, cause: Throwable?)
    }
}
