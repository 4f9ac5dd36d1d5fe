/*
 * Logs profile or email fetch failures for the stored userId, or, for any type other than 0 or 1,
 * returns the slice of userId covered by an IntRange.
 */
package app.dating

import android.util.Log

class ErrorLogLambda(
    val userId: String,
    val type: Int
) : Function1<Any?, Any?> {

    override fun invoke(param: Any?): Any? {
        return when (type) {
            0 -> {
                val error = param as String
                Log.e("ExploreFragment", "❌ Failed to fetch profile: $userId - $error")
                Unit
            }
            1 -> {
                val error = param as String
                Log.e("ExploreFragment", "❌ Failed to fetch emails for UUID: $userId - $error")
                Unit
            }
            else -> {
                val range = param as IntRange
                // IntRange is inclusive, so the end is last + 1; for "abcdef" and 1..3 this
                // returns "bcd".
                userId.subSequence(range.first, range.last + 1).toString()
            }
        }
    }
}
