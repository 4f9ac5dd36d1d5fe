package executor

import java.util.concurrent.Executor

/** Runs tasks on the main thread's handler (as UiExecutor does). */
class HandlerExecutor(@JvmField val kind: Int) : Executor by UiExecutor.INSTANCE
