/*
 * Declares a single hook that reports success or failure.
 */
package util

/** Receives whether an operation succeeded. */
interface ResultCallback {
    fun onResult(success: Boolean)
}
