/*
 * Runs a combine of several flows and pushes each combined snapshot through a transform into a
 * collector. A separate wrapper makes a collector refuse emits once it has been released.
 */
package collecting

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** The scope a combine runs in: the caller's continuation and context. */
class CoroutineScopeImpl(val continuation: Continuation<Unit>, override val coroutineContext: CoroutineContext) : CoroutineScope

/** Combines [flows]: once each has a value, the latest values (in an array from [arrayFactory]) go through [transform] to [collector]. */
class CollectBlock(
    val flows: Array<out Flow<*>>,
    val arrayFactory: () -> Any?,
    val transform: Any,
    val collector: FlowCollector<*>,
    val completion: Continuation<*>?
) : suspend (CoroutineScopeImpl) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScopeImpl) {
        val sink = collector as FlowCollector<Any?>
        val step = transform as suspend (FlowCollector<Any?>, Array<Any?>) -> Unit
        // combine emits nothing until every flow has produced a value, then emits again on each
        // new value from any flow. latest.size elements are copied into a new array from
        // arrayFactory, so that array must not be longer than flows, or arraycopy throws.
        combine(flows.map { it as Flow<Any?> }) { values -> values }.collect { values ->
            val latest = arrayFactory() as Array<Any?>
            System.arraycopy(values, 0, latest, 0, latest.size)
            step(sink, latest)
        }
    }
}

/** Runs a flow block's emissions into [collector] within [collectContext]. */
class CollectorScope<T>(val collector: FlowCollector<T>, val collectContext: CoroutineContext) : FlowCollector<T> {
    var released = false

    override suspend fun emit(value: T) {
        // After release() every emit throws IllegalStateException and never reaches the wrapped
        // collector.
        check(!released) { "Flow collector used after release" }
        collector.emit(value)
    }

    fun release() {
        released = true
    }
}
