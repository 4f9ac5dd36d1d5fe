/*
 * Forwards each emitted value unchanged to the wrapped collector, casting the collector so it
 * accepts any value.
 */
package storage

import kotlinx.coroutines.flow.FlowCollector

/** Passes every value of a source flow on to [collector]. */
class CollectorBridge(val collector: FlowCollector<*>, val kind: Int) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        (collector as FlowCollector<Any?>).emit(value)
    }
}
