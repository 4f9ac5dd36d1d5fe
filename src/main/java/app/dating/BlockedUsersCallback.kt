/*
 * Filters candidate usernames against a blocked-users result, then hands the remaining names to
 * DatingFragment.onProfilesLoaded, or ends loading and shows the no-matches dialog when none
 * remain. Any nonzero action reads the result as an error string and loads the unfiltered list
 * instead.
 */
package app.dating

import android.util.Log
import com.dravatix.DatingFragment

// -----------------------------------------------------------------------
// BlockedUsersCallback
// Result (action 0) and error handling for the blocked-users lookup.
// -----------------------------------------------------------------------
class BlockedUsersCallback(
    val fragment: DatingFragment,
    val users: ArrayList<String>,
    val action: Int
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        if (action == 0) {
            @Suppress("UNCHECKED_CAST")
            val blockedUsers = result as List<String>
            Log.d("DatingFragment",
                "Blocked users for ${fragment.username}: $blockedUsers")
            // Keeps the original order. For example, users [a, b, c] with blocked [b] gives [a,
            // c].
            val nonBlocked = users.filter { it !in blockedUsers }
            Log.d("DatingFragment", "Usernames after removing blocked: $nonBlocked")
            if (nonBlocked.isEmpty()) {
                fragment.setLoading(false)
                fragment.showNoMatchesDialog()
            } else {
                DatingFragment.onProfilesLoaded(
                    fragment, ArrayList(nonBlocked))
            }
        } else {
            val error = result as String
            Log.e("DatingFragment", "Failed to fetch blocked users: $error")
            // On error the fragment still loads every user, unfiltered.
            DatingFragment.onProfilesLoaded(fragment, users)
        }
    }
}
