package W

/** DataStore's SimpleActor as far as its completion handler uses it: c = its message queue. */
class f0_2(@JvmField val c: Queue) {
    /** The actor's message channel: g(cancel, cause) = close(cause); h() = tryReceive (an element, or k4.k_2 when none). */
    class Queue(private val items: java.util.Queue<Any?>) {
        var closed = false
            private set

        fun g(cancel: Boolean, cause: Throwable?): Boolean {
            val wasOpen = !closed
            closed = true
            return wasOpen
        }

        fun h(): Any? = items.poll() ?: k4.k_2()
    }
}
