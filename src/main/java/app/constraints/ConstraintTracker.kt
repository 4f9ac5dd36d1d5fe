/*
 * Holds a typed state behind a lock, and each time setState changes it, posts a copy of the
 * listener set to the main-thread executor. Subclasses supply the start, stop and initial-state
 * logic.
 */
package app.constraints

import android.content.Context
import constraints.ConstraintListenersNotifier
import androidx.work.impl.utils.taskexecutor.TaskExecutor

abstract class ConstraintTracker<T>(context: Context, val taskExecutor: TaskExecutor) {

    val appContext: Context
    val lock: Any

    val listeners: LinkedHashSet<Any>

    var currentState: T? = null

    init {
        lock = Any()
        this.listeners = LinkedHashSet<Any>()

        this.appContext = context.applicationContext
    }

    abstract fun startTracking()

    abstract fun stopTracking()

    abstract fun getInitialState(): T

    /**
     * A null newState never counts as unchanged, so calling setState(null) while the state is
     * already null still posts to listeners.
     */
    fun setState(newState: T?) {
        synchronized(lock) {
            if (currentState != null && currentState == newState) {
                return
            }
            currentState = newState

            // The copy is taken under the lock, so listeners added or removed after this point do
            // not change the list that is posted.
            val snapshot = listeners.toList()

            taskExecutor.mainThreadExecutor.execute(ConstraintListenersNotifier(8, snapshot, this))
        }
    }
}
