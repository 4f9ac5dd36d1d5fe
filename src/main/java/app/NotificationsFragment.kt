package app

/** The chat-list fragment under the name C1.l_2 gives it. */
typealias NotificationsFragment = app.dating.ProfileFragment
