package app.dating

/** The Nearby list's adapter: ImageAdapter's profile mode (rows of UserViewHolder). */
typealias UserProfileAdapter = ImageAdapter
