/*
 * Encodes an event by writing its stored bytes to the stream unchanged, with no framing; INSTANCE
 * is one shared encoder.
 */
package messaging

import java.io.OutputStream

/** Writes messaging client events (Firebase's event encoder); [INSTANCE] is the shared instance. */
class MessagingEventEncoder {
    fun encode(event: MessagingClientEventExtension, stream: OutputStream) {
        stream.write(event.bytes)
    }

    companion object {
        @JvmField
        val INSTANCE = MessagingEventEncoder()
    }
}
