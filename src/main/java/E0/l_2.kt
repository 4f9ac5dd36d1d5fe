package E0

/** DataStore's actor completion callback: h(cause) = invoke(cause). */
fun interface l_2 {
    fun h(cause: Throwable?)
}
