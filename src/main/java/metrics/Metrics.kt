package metrics

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped

/** How many events of one log source were dropped, and why. */
class DropCount(val count: Long, val reason: LogEventDropped.Reason?)

/** The drop counts of one log source. */
class SourceMetrics(val logSource: String, val drops: List<DropCount>)

/** The time span the metrics cover. */
class TimeWindow(val startMs: Long, val endMs: Long)

/** The store's size and its limit, in bytes. */
class StorageMetrics(val currentCacheSizeBytes: Long, val maxCacheSizeBytes: Long)

/** Metrics of the whole store. */
class StorageInfo(val storageMetrics: StorageMetrics)

/** The client health metrics read from the event store. */
class ClientMetrics(
    val window: TimeWindow,
    val logSourceMetrics: List<SourceMetrics>,
    val globalMetrics: StorageInfo,
    val appNamespace: String
)
