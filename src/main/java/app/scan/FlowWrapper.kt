/*
 * Turns one of three kinds of delegate into a Flow, and the integer mode decides how collect
 * treats it. In mode 0 the delegate is an array of flows. A CollectBlock is then started
 * undispatched, in a scope bound to the caller's own continuation. It receives a TaskLambda that
 * sizes a Key array to the flows, and FirstNonDefaultLambda to reduce those keys. Mode 1 collects
 * a source flow through a CollectorBridge, and every other mode runs a collector block.
 */
package app.scan

import storage.CollectorBridge
import coroutines.CoroutineUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import collecting.CollectBlock
import collecting.CollectorScope
import collecting.CoroutineScopeImpl

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class FlowWrapper<out T>(
    val delegate: Any?,
    val mode: Int
) : Flow<T> {

    /**
     * Mode 2 falls into the else branch, so a flow built from a block runs that block on a
     * CollectorScope.
     */
    constructor(
        block: suspend FlowCollector<T>.() -> Unit
    ) : this(block, 2)

    // 0: combines the flows and emits the first non-default key,
    // 1: forwards to a source flow, otherwise: runs the block on a safe collector.
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<T>) {
        when (mode) {
            0 -> {
                val arr = delegate as Array<Flow<T>>
                // The caller's continuation is captured without interception, so the combined
                // collection resumes the caller directly when it finishes.
                suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                    val scope = CoroutineScopeImpl(continuation, continuation.context)
                    CoroutineUtils.startUndispatched(
                        scope,
                        scope,
                        CollectBlock(
                            arr,
                            TaskLambda(arr, 0),
                            FirstNonDefaultLambda(),
                            collector,
                            null
                        )
                    )
                }
            }
            1 -> {
                (delegate as Flow<Any?>).collect(
                    CollectorBridge(collector, 0)
                )
            }
            else -> {
                val scope = CollectorScope(collector, coroutineContext)
                try {
                    (delegate as suspend FlowCollector<T>.() -> Unit)
                        .invoke(scope)
                } finally {
                    // Release sits in finally, so the scope is released even when the block throws
                    // or is cancelled.
                    scope.release()
                }
            }
        }
    }
}
