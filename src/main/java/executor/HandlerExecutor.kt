package executor

import java.util.concurrent.Executor

/** Runs tasks on the main thread's handler (as Z2.i does). */
class HandlerExecutor(@JvmField val kind: Int) : Executor by Z2.i.INSTANCE
