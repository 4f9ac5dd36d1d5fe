package app.constraints

import androidx.work.Logger

/**
 * Logger.tagWithPrefix runs once, when this file's class is initialized.
 */
val batteryChargingTag: String = Logger.tagWithPrefix("BatteryChrgTracker")
