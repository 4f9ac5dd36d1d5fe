/*
 * Models an actor's message channel as a plain queue plus a closed flag.
 */
package datastore

/** DataStore's SimpleActor as far as its completion handler uses it: [messageQueue] is its message queue. */
class SimpleActor(@JvmField val messageQueue: Queue) {
    /** The actor's message channel: [close]; [tryReceive] gives an element, or a [ChannelResultFailed] when none. */
    class Queue(private val items: java.util.Queue<Any?>) {
        var closed = false
            private set

        /**
         * Only the first call returns true; later calls leave closed set and return false.
         */
        fun close(cancel: Boolean, cause: Throwable?): Boolean {
            val wasOpen = !closed
            closed = true
            return wasOpen
        }

        /**
         * An empty queue yields a new ChannelResultFailed each time, so callers test its type, not
         * its identity.
         */
        fun tryReceive(): Any? = items.poll() ?: ChannelResultFailed()
    }
}
