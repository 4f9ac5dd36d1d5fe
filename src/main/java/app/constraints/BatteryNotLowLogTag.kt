package app.constraints

import androidx.work.Logger

/**
 * Computed once by Logger.tagWithPrefix when this file's class initializes.
 */
val batteryNotLowTag: String = Logger.tagWithPrefix("BatteryNotLowTracker")
