/*
 * Each execute posts the command to handler's queue and returns without waiting.
 */
package executor

import android.os.Handler

/** Runs tasks by posting them to [handler]. */
class PostingExecutor(val handler: Handler, val kind: Int) : java.util.concurrent.Executor {
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
