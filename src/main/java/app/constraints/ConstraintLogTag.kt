package app.constraints

import androidx.work.Logger

/**
 * Logger.tagWithPrefix runs once, when this file's class initializes.
 */
val constraintTrackerTag: String = Logger.tagWithPrefix("ConstraintTracker")
