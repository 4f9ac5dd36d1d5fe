/*
 * Two-argument callback whose kind fixes how target and the arguments are read and what comes
 * back. Kinds 0 and 1 change UI state and return Unit. The other kind is a pure search that
 * returns a Pair of (position, delimiter length) or null, so callers must cast the Any? result
 * themselves.
 */
package app.dating

import com.dravatix.R
import android.view.View
import app.session.UserSession
import com.dravatix.DatingFragment
import com.dravatix.NavHome

// Two-argument callback family:
//   kind 0: (Int, Int) -> Unit             target = DatingFragment
//                                          body = tracks the top card and its photo index
//   kind 1: (String?, String?) -> Unit     target = NavHome
//                                          body = login result callback
//   kind 2: (CharSequence, Int) -> Pair?   target = List<String> of delimiters
//                                          body = finds the first delimiter at or after the start index
class MultiActionLambda(
    private val target: Any,
    private val kind: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(a: Any?, b: Any?): Any? {
        when (kind) {
            0 -> {
                val idx = (a as Number).toInt()
                val photoIdx = (b as Number).toInt()
                val receiverF = target as DatingFragment
                // Updates for a card that is no longer on top are dropped, so only the visible
                // card drives the indicators.
                if (idx == receiverF.manager.topPosition) {
                    // getOrNull gives null for an index past the end, which leaves currentProfile
                    // null instead of throwing.
                    receiverF.currentProfile = receiverF.adapter.profiles.getOrNull(idx) as DatingUserProfile?
                    receiverF.currentPhotoIndex = photoIdx
                    receiverF.updateIndicators()
                }
                return Unit
            }

            1 -> {
                val username = a as String?
                val userRole = b as String?
                val activity = target as NavHome
                // A null username counts as a failed login: only the spinner is hidden, and the
                // navigation bar stays as it was.
                if (username != null) {
                    UserSession.username = username
                    activity.bottomNavigationView.visibility = View.VISIBLE
                    val navView = activity.bottomNavigationView
                    // Starting from zero alpha lets the bar fade in over 300 ms once it is
                    // visible.
                    navView.alpha = 0.0f
                    navView.visibility = View.VISIBLE
                    navView.animate().alpha(1.0f).setDuration(300L).start()
                    activity.bottomNavigationView.selectedItemId = R.id.profileFragment
                    activity.progressBar.visibility = View.GONE
                } else {
                    activity.progressBar.visibility = View.GONE
                }
                return Unit
            }

            else -> {
                val text = a as CharSequence
                val startIndex = (b as Number).toInt()
                val delimiters = target as List<String>
                val matchAt: Int
                val matchedDelimiter: String?
                if (delimiters.size == 1) {
                    val single = delimiters.single()
                    val idx = text.indexOf(single, startIndex)
                    matchAt = idx
                    matchedDelimiter = if (idx >= 0) single else null
                } else {
                    // A negative start is clamped to 0. The loop runs through text.length
                    // inclusive, where only an empty delimiter can still match.
                    val scanFrom = if (startIndex < 0) 0 else startIndex
                    var match: Pair<Int, String>? = null
                    for (position in scanFrom..text.length) {
                        // At each position the first matching delimiter in list order wins, and
                        // matching is case-sensitive. On "xab" the list ["ab","a"] gives position
                        // 1 with "ab", while ["a","ab"] gives "a".
                        val hit = delimiters.firstOrNull { token ->
                            if (text is String) token.regionMatches(
                                0,
                                text,
                                position,
                                token.length,
                                false
                            )
                            else token.regionMatches(0, text, position, token.length, false)
                        }
                        if (hit != null) {
                            match = Pair(position, hit)
                            break
                        }
                    }
                    matchAt = if (match != null) match.first else -1
                    matchedDelimiter = if (match != null) match.second else null
                }
                // The length lets the caller step past the delimiter. matchedDelimiter is non-null
                // whenever matchAt is not negative.
                return if (matchAt < 0) null else Pair(matchAt, matchedDelimiter!!.length)
            }
        }
    }
}
