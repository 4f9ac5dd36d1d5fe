/*
 * Immutable record of one block: id, both usernames, time as text.
 */
package app.dating

data class BlockedUser(
    val id: Int,
    val username: String,
    val blockedUsername: String,
    val blockedAt: String
)
