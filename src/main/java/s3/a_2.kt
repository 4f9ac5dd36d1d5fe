package s3

/** A library's name and version (Firebase LibraryVersion). */
data class a_2(val name: String, val version: String)
