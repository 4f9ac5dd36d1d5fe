/*
 * Holds one atomically swappable value; compareAndSet succeeds only when state is the very object
 * expected, compared by reference.
 */
package stateflow

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import symbols.FlowSymbols

/** A state cell updated by compare-and-set; null is kept as [FlowSymbols.NULL]. */
class StateHolder(initial: Any?) {
    /**
     * The field updater requires a volatile field with exactly this name.
     */
    @Volatile
    @JvmField
    var state: Any? = initial ?: FlowSymbols.NULL

    fun compareAndSet(expect: Any?, update: Any?): Boolean = stateUpdater.compareAndSet(this, expect, update)

    companion object {
        @JvmField
        val stateUpdater: AtomicReferenceFieldUpdater<StateHolder, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(StateHolder::class.java, Any::class.java, "state")
    }
}
