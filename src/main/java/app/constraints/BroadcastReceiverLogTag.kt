package app.constraints

import E0.s_2

/**
 * Evaluated once through s_2.f on this file's class initialization.
 */
val broadcastReceiverTag: String = s_2.f("BrdcstRcvrCnstrntTrckr")
