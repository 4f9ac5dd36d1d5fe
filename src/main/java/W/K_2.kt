package W

/** Holder of the DataStore actor's undelivered-message handler: l.e(message, cause). */
object K_2 {
    @JvmField
    var l: Handler = Handler { _, _ -> }

    fun interface Handler {
        fun e(element: Any?, cause: Throwable?)
    }
}
