/*
 * Holds a username together with its unread count as data.
 */
package app.dating

data class UnreadMessage(val username: String, val count: Int)
