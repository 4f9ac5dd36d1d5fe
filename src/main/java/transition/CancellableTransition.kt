/*
 * Declares a public cancel hook for a running transition.
 */
package transition

/** A running transition that [cancel] cancels (androidx Transition.cancel() is protected). */
interface CancellableTransition {
    fun cancel()
}
