/*
 * Maps 0 to 0 and 1 to ENQUEUED's enum hash, which is identity-based and differs across runs.
 */
package workstate

import androidx.work.WorkInfo

/** Hash codes of WorkManager work states stored as numbers (0 = none, n = the n-th WorkInfo.State). */
object WorkStateHashes {
    @JvmStatic
    fun hash(state: Int): Int = if (state == 0) 0 else WorkInfo.State.values()[state - 1].hashCode()
}
