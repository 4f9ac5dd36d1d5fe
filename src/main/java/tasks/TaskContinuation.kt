/*
 * Declares one chaining step that turns a prior result into a task.
 */
package tasks

import com.google.android.gms.tasks.Task

/** Continues with a task made from the previous result. */
interface TaskContinuation {
    fun then(task: Any?): Task<*>
}
