/*
 * Runs block at once on the calling thread with no dispatch. It returns the suspended marker if
 * block suspends, otherwise block's result.
 */
package coroutines

import collecting.CoroutineScopeImpl
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Coroutine start helpers. */
object CoroutineUtils {
    fun <R> startUndispatched(scope: CoroutineScopeImpl, receiver: R, block: suspend R.() -> Unit): Any? =
        block.startCoroutineUninterceptedOrReturn(receiver, scope.continuation)
}
