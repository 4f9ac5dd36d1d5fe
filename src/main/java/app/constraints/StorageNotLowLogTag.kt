package app.constraints

import androidx.work.Logger

/**
 * Computed once through Logger.tagWithPrefix at this file's class initialization.
 */
val storageNotLowTag: String = Logger.tagWithPrefix("StorageNotLowTracker")
