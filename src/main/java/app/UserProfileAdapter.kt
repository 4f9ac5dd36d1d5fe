package app

/** The Nearby list's adapter (ImageAdapter's profile mode) under the name C1.l_2 uses. */
typealias UserProfileAdapter = app.dating.ImageAdapter
