package app.constraints

import androidx.work.Logger

/**
 * Evaluated once through Logger.tagWithPrefix on this file's class initialization.
 */
val broadcastReceiverTag: String = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr")
