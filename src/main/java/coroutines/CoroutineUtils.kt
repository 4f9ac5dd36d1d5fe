package coroutines

import collecting.CoroutineScopeImpl
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Coroutine start helpers. */
object CoroutineUtils {
    /** Starts [block] on the current thread; returns its result, or COROUTINE_SUSPENDED when it suspends. */
    fun <R> startUndispatched(scope: CoroutineScopeImpl, receiver: R, block: suspend R.() -> Unit): Any? =
        block.startCoroutineUninterceptedOrReturn(receiver, scope.continuation)
}
