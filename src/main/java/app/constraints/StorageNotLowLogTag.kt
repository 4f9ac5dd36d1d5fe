package app.constraints

import E0.s_2

/**
 * Computed once through s_2.f at this file's class initialization.
 */
val storageNotLowTag: String = s_2.f("StorageNotLowTracker")
