package util

/** The shared empty map (Kotlin's EmptyMap). */
class EmptyMapHolder {
    companion object {
        @JvmField
        val INSTANCE: Map<String, String> = emptyMap()
    }
}
