/*
 * Holds one process-wide mutable e-mail, empty until something assigns it.
 */
package session

/** The e-mail of the logged-in user. */
object CurrentUser {
    @JvmField var email: String = ""
}
