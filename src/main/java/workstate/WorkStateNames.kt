/*
 * Maps 0 to "null" and 1 to "ENQUEUED"; numbers past the enum's size throw.
 */
package workstate

import androidx.work.WorkInfo

/** Names of WorkManager work states stored as numbers (0 = none, n = the n-th WorkInfo.State). */
object WorkStateNames {
    @JvmStatic
    fun stateName(state: Int): String = if (state == 0) "null" else WorkInfo.State.values()[state - 1].name
}
