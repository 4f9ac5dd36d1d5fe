package components

/** A library's name and version (Firebase LibraryVersion). */
data class LibraryVersion(val name: String, val version: String)
