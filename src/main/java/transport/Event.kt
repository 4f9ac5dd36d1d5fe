/*
 * Holds one event's read-only fields; toBuilder copies each of them into a fresh EventBuilder, so
 * a changed event can be derived without touching this one.
 */
package transport

import com.google.android.datatransport.runtime.EncodedPayload
import events.EventBuilder

/** One event to send: payload, times, optional code and product id, and metadata. */
class Event(
    val transportName: String,
    val payload: EncodedPayload,
    val eventMillis: Long,
    val uptimeMillis: Long,
    val code: Int?,
    val productId: Int?,
    val metadata: Map<String, String>
) {
    fun toBuilder(): EventBuilder {
        val builder = EventBuilder()
        builder.transportName = transportName
        builder.payload = payload
        builder.eventMillis = eventMillis
        builder.uptimeMillis = uptimeMillis
        builder.code = code
        builder.productId = productId
        // A new HashMap, so edits made through the builder never reach this event's map.
        builder.metadata = HashMap(metadata)
        return builder
    }
}
