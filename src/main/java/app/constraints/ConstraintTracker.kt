package app.constraints

import android.content.Context
import C1.e_2
import M1.m_2

abstract class ConstraintTracker<T>(context: Context, val taskExecutor: N0.i) {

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

    fun setState(newState: T?) {
        // The lock guards currentState and listeners.
        synchronized(lock) {
            // A repeat of the current non-null state is dropped. Null is always stored and
            // dispatched, even when it is already null.
            if (currentState != null && currentState == newState) {
                return
            }
            currentState = newState

            // The list is copied under the lock, so the executor task sees a fixed list.
            val snapshot = listeners.toList()

            (taskExecutor.d as m_2).execute(e_2(8, snapshot, this))
        }
    }
}
