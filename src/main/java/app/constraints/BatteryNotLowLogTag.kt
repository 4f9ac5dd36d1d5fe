package app.constraints

import E0.s_2

/**
 * Computed once by s_2.f when this file's class initializes.
 */
val batteryNotLowTag: String = s_2.f("BatteryNotLowTracker")
