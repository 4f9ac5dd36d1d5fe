/*
 * Runs events through the storage classes against a real database under Robolectric. One event is
 * stored, read back, counted as dropped, cleaned up when too old, and the client metrics are read
 * and reset. Two events are removed by recording an upload success. Time comes from a clock over
 * the mutable now field, so the test moves time by changing now instead of sleeping. The work
 * scheduler only records the transport contexts it is asked to schedule. The integer passed first
 * to DispatchCallback and ResultDispatcher selects the operation, so each number must match the
 * step its comment names.
 */
package persistence

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.callbacks.DispatchCallback
import app.callbacks.ResultDispatcher
import app.storage.EventScheduler
import app.storage.EventStoreTask
import com.google.android.datatransport.Encoding
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.EncodedPayload
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.time.Clock
import events.EventBuilder
import metrics.ClientMetrics
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scheduling.Uploader

/** The event store's round trip through the first commit's classes. */
@RunWith(RobolectricTestRunner::class)
class EventStoreRoundTripTest {
    /**
     * Start time in milliseconds. The metrics window starts here, and event ages are measured from
     * it.
     */
    private var now = 1_000_000L
    private val clock = Clock { now }
    private val scheduled = ArrayList<TransportContext>()
    /**
     * Both overloads only record the context, so a test can check that storing an event asked for
     * an upload.
     */
    private val workScheduler = object : WorkScheduler {
        override fun schedule(transportContext: TransportContext, attemptNumber: Int) {
            scheduled.add(transportContext)
        }

        override fun schedule(transportContext: TransportContext, attemptNumber: Int, force: Boolean) {
            scheduled.add(transportContext)
        }
    }

    @Test
    fun persistLoadDropMetricsCleanUpAndReset() {
        val context = RuntimeEnvironment.getApplication() as Context
        val day = 24L * 60 * 60 * 1000
        // With the 100 in this config, a 250-byte payload splits into 100, 100 and 50 bytes, which
        // gives the 3 rows counted below. The 8-day step later passes the 7-day value.
        val store = EventStore(context, StoreConfig(10L * 1024 * 1024, 200, 7 * day, 100), clock)
        val transportContext = TransportContext.builder().setBackendName("cct").setPriority(Priority.DEFAULT).build()
        // Bytes 0 to 249, so a chunk reassembled out of order or cut short fails the array
        // comparison on load.
        val payload = ByteArray(250) { it.toByte() }
        val builder = EventBuilder()
        builder.transportName = "log_source_a"
        builder.payload = EncodedPayload(Encoding.of("proto"), payload)
        builder.eventMillis = now
        builder.uptimeMillis = 42L
        builder.code = 7
        builder.productId = 3
        builder.addMetadata("key", "value")

        // Persist (EventStoreTask.execute → apply 1): the 250-byte payload is stored in 3 chunks of at most 100 bytes.
        EventStoreTask(EventScheduler(store, workScheduler), transportContext, builder.build(), 0).execute()
        // Storing the event asks the scheduler exactly once, for this transport context.
        assertEquals(listOf(transportContext), scheduled)
        // The cursor must be moved onto its only row before getInt, and closed afterwards.
        val chunks = store.db.rawQuery("SELECT COUNT(*) FROM event_payloads", null)
        chunks.moveToNext()
        assertEquals(3, chunks.getInt(0))
        chunks.close()

        // Load the batch back (DispatchCallback.apply with EventStoreTask type 2 and the metadata join).
        @Suppress("UNCHECKED_CAST")
        val batch = store.inTransaction(DispatchCallback(0, store, transportContext)) as List<PersistedEvent>
        assertEquals(1, batch.size)
        val loaded = batch[0].event
        assertEquals("log_source_a", loaded.transportName)
        assertArrayEquals(payload, loaded.payload.bytes)
        assertEquals("proto", loaded.payload.encoding.name)
        assertEquals(7, loaded.code)
        assertEquals(3, loaded.productId)
        assertEquals(42L, loaded.uptimeMillis)
        assertEquals(mapOf("key" to "value"), loaded.metadata)
        assertEquals(transportContext, batch[0].transportContext)

        // Record drops (the uploader's INVALID_PAYLOD section) and read the client metrics.
        val uploader = Uploader(store, store)
        // Drops for one log source add up: 2 + 3 = 5, recorded as a single INVALID_PAYLOD entry.
        DispatchCallback(1, uploader, hashMapOf("log_source_a" to 2)).execute()
        DispatchCallback(1, uploader, hashMapOf("log_source_a" to 3)).execute()
        // Moving the clock by 5 s lets the window end be told apart from its start.
        now += 5_000L
        var metrics = ResultDispatcher(store, 0).execute() as ClientMetrics
        assertEquals(1_000_000L, metrics.window.startMs)
        assertEquals(now, metrics.window.endMs)
        assertEquals(context.packageName, metrics.appNamespace)
        assertEquals(1, metrics.logSourceMetrics.size)
        assertEquals("log_source_a", metrics.logSourceMetrics[0].logSource)
        assertEquals(5L, metrics.logSourceMetrics[0].drops[0].count)
        assertEquals(LogEventDropped.Reason.INVALID_PAYLOD, metrics.logSourceMetrics[0].drops[0].reason)
        assertTrue(metrics.globalMetrics.storageMetrics.currentCacheSizeBytes > 0)

        // Clean up old events: 8 days later the event is deleted and counted as MESSAGE_TOO_OLD.
        now += 8 * day
        // Type 1 returns how many events were deleted; here it is 1, because the only event is now
        // 8 days old.
        assertEquals(1, ResultDispatcher(store, 1).execute())
        assertEquals(0, (store.inTransaction(DispatchCallback(0, store, transportContext)) as List<*>).size)
        metrics = ResultDispatcher(store, 0).execute() as ClientMetrics
        // Drops are keyed by reason because the source now has both the earlier drops and the age
        // drop.
        val reasons = metrics.logSourceMetrics[0].drops.associate { it.reason to it.count }
        assertEquals(1L, reasons[LogEventDropped.Reason.MESSAGE_TOO_OLD])

        // Reset the metrics (the uploader's critical section): no drops, and the window starts now.
        ResultDispatcher(uploader, 2).execute()
        metrics = ResultDispatcher(store, 0).execute() as ClientMetrics
        assertEquals(0, metrics.logSourceMetrics.size)
        assertEquals(now, metrics.window.startMs)
    }

    @Test
    fun recordSuccessDeletesTheUploadedEvents() {
        val context = RuntimeEnvironment.getApplication() as Context
        val store = EventStore(context, StoreConfig.DEFAULT, clock)
        // The extras and HIGHEST priority make this a different context from the other test's.
        // Both events are stored and loaded under this exact context.
        val transportContext = TransportContext.builder().setBackendName("cct").setExtras(byteArrayOf(1, 2)).setPriority(Priority.HIGHEST).build()
        for (i in 0 until 2) {
            val builder = EventBuilder()
            builder.transportName = "log_source_b"
            builder.payload = EncodedPayload(Encoding.of("json"), byteArrayOf(i.toByte()))
            builder.eventMillis = now
            EventStoreTask(EventScheduler(store, workScheduler), transportContext, builder.build(), 0).execute()
        }
        @Suppress("UNCHECKED_CAST")
        val batch = store.inTransaction(DispatchCallback(0, store, transportContext)) as List<PersistedEvent>
        assertEquals(2, batch.size)
        // Type 0 over the uploader records success for the given batch, which deletes both events.
        DispatchCallback(0, Uploader(store, store), batch).execute()
        assertEquals(0, (store.inTransaction(DispatchCallback(0, store, transportContext)) as List<*>).size)
    }
}
