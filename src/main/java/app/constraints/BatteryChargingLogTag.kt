package app.constraints

import E0.s_2

/**
 * s_2.f runs once, when this file's class is initialized.
 */
val batteryChargingTag: String = s_2.f("BatteryChrgTracker")
