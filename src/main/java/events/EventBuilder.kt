/*
 * A mutable builder: set the fields, add metadata, then build.
 */
package events

import com.google.android.datatransport.runtime.EncodedPayload
import transport.Event

/** Builds a transport.Event; transportName and payload are required. */
class EventBuilder {
    var transportName: String? = null
    var payload: EncodedPayload? = null
    var eventMillis: Long = 0L
    var uptimeMillis: Long = 0L
    var code: Int? = null
    var productId: Int? = null
    var metadata: HashMap<String, String> = HashMap()

    /**
     * A repeated name overwrites the earlier value.
     */
    fun addMetadata(name: String, value: String): EventBuilder {
        metadata[name] = value
        return this
    }

    /**
     * transportName is checked before payload, so only the first missing one is named. eventMillis
     * and uptimeMillis default to 0.
     */
    fun build(): Event = Event(
        transportName ?: throw IllegalStateException("Missing required properties: transportName"),
        payload ?: throw IllegalStateException("Missing required properties: encodedPayload"),
        eventMillis, uptimeMillis, code, productId, metadata
    )
}
