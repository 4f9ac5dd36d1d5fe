package C1

import androidx.work.impl.constraints.ConstraintListener
import app.constraints.ConstraintTracker

/** Tells each listener in [first] the current state of the tracker [second] (kind 8). */
class e_2(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        val tracker = second as ConstraintTracker<*>
        for (listener in first as List<*>) {
            (listener as ConstraintListener<Any?>).onConstraintChanged(tracker.currentState)
        }
    }
}
