/*
 * In-memory username shared process-wide, and lost when the process restarts.
 */
package app.session

/** The logged-in user's name for this run. */
object UserSession {
    var username: String? = null
}
