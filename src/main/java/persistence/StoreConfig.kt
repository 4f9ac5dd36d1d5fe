/*
 * Holds fixed store limits: DEFAULT is 10,485,760 bytes, batches of 200, a 604,800,000 ms
 * (seven-day) age and 81,920-byte blobs.
 */
package persistence

/** Limits of the event store (transport-runtime's EventStoreConfig defaults). */
class StoreConfig(
    val maxStorageBytes: Long,
    val loadBatchSize: Int,
    val eventCleanUpAge: Long,
    val maxBlobBytesPerRow: Int
) {
    companion object {
        @JvmField
        val DEFAULT = StoreConfig(10L * 1024 * 1024, 200, 7L * 24 * 60 * 60 * 1000, 80 * 1024)
    }
}
