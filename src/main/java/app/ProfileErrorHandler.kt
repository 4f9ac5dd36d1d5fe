/*
 * A single shared function object that writes the message of a failed profile load to the error
 * log.
 */
package app

import android.util.Log

/** Logs a profile load that failed. */
object ProfileErrorHandler : (String) -> Unit {
    override fun invoke(message: String) {
        Log.e("ProfileViewModel", "Error fetching profile: $message")
    }
}
