package persistence

import com.google.android.datatransport.runtime.TransportContext
import transport.Event

/** An event as stored, with its row id and transport context. */
class PersistedEvent(val id: Long, val transportContext: TransportContext, val event: Event)
