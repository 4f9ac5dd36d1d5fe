package app

/** The map fragment under the name C1.l_2 uses. */
typealias MapFragment = app.dating.NearbyUsersFragment
