package app.constraints

import E0.s_2

/**
 * s_2.f runs once, when this file's class initializes.
 */
val constraintTrackerTag: String = s_2.f("ConstraintTracker")
