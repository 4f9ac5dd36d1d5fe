/*
 * A fun interface, so lambdas convert to it; cause may be null.
 */
package datastore

/** DataStore's actor completion callback: onComplete(cause) = invoke(cause). */
fun interface CompletionHandler {
    fun onComplete(cause: Throwable?)
}
