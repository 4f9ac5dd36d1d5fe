/*
 * Enum singleton. The main-looper Handler is made on first use, and commands are queued even from
 * the main thread.
 */
package executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Runs tasks on the main thread (Firebase UiExecutor). */
enum class UiExecutor : Executor {
    INSTANCE;

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
