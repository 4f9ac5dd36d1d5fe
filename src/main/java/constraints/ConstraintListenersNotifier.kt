/*
 * Casts its untyped fields only when run, so listeners must be a List and source a
 * ConstraintTracker, or run throws. Listeners are told currentState in list order.
 */
package constraints

import androidx.work.impl.constraints.ConstraintListener
import app.constraints.ConstraintTracker

/** Tells each listener in [listeners] the current state of the tracker [source] (kind 8). */
class ConstraintListenersNotifier(@JvmField val kind: Int, @JvmField val listeners: Any?, @JvmField val source: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        val tracker = source as ConstraintTracker<*>
        for (listener in listeners as List<*>) {
            (listener as ConstraintListener<Any?>).onConstraintChanged(tracker.currentState)
        }
    }
}
