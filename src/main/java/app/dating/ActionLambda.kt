/*
 * Implements a one-argument function whose behaviour is chosen by kind, so one class can serve as
 * several callbacks. The target holds the object acted on, and payload holds extra data captured
 * when the callback was built. Kind 0 finishes an unblock by updating the blocked-users list.
 * Kinds 1 and 2 act for a nearby-users fragment once a lookup returns. Any other kind completes a
 * handler, closes an actor's message queue and drains what is left. invoke always returns Unit, so
 * callers get nothing back from it.
 */
package app.dating

import android.content.Intent
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.dravatix.BlockedUsersActivity
import com.dravatix.R
import com.dravatix.UserProfileDetailMapActivity

class ActionLambda(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val response = value as String
                val user = payload as BlockedUser
                Toast.makeText(target as BlockedUsersActivity, "${user.blockedUsername} unblocked!", Toast.LENGTH_SHORT).show()
                val activity = target
                // The user is removed from the activity's list before the adapter is notified, so
                // the row disappears from the shown list.
                activity.blockedUsers.remove(user)
                activity.adapter.notifyDataSetChanged()
            }
            1 -> {
                val avatarUrl = value as String?
                val fragment = target as NearbyUsersFragment
                // The fragment may have been detached while the lookup ran, and in that case
                // nothing is touched.
                if (fragment.isAdded && fragment.context != null) {
                    val userImage = payload as ImageView
                    // A null or empty URL falls back to the gender drawable instead of a Glide
                    // load.
                    if (avatarUrl.isNullOrEmpty()) {
                        userImage.setImageResource(R.drawable.gender)
                    } else {
                        Glide.with(fragment).asBitmap().load(avatarUrl).circleCrop().into(userImage)
                    }
                }
            }
            2 -> {
                val username = value as String?
                val fragment = target as NearbyUsersFragment
                if (fragment.isAdded && fragment.context != null) {
                    val context = fragment.requireContext()
                    val intent = Intent(context, UserProfileDetailMapActivity::class.java)
                    val item = payload as MapMarkerItem
                    val details = item.details
                    val statusRaw = item.snippet
                    // A snippet such as "Status: online" becomes "online", because the prefix is
                    // eight characters long. Snippets without the prefix pass through unchanged.
                    val status = if (statusRaw.startsWith("Status: ")) {
                        statusRaw.substring(8)
                    } else {
                        statusRaw
                    }
                    // A null username becomes an empty string, so the profile extra is always
                    // built.
                    intent.putExtra("userProfile", UserProfile("", details, status, "", "", username ?: ""))
                    fragment.startActivity(intent)
                }
            }
            else -> {
                val cause = value as Throwable?
                (target as datastore.CompletionHandler).onComplete(cause)
                val actor = payload as datastore.SimpleActor
                // The queue is closed with the cause, and then every element still buffered is
                // handed to the undelivered-element handler. The loop ends when tryReceive yields
                // null or a failed result.
                actor.messageQueue.close(false, cause)
                var unit: Unit?
                do {
                    var element = actor.messageQueue.tryReceive()
                    unit = null
                    if (element is datastore.ChannelResultFailed) {
                        element = null
                    }
                    if (element != null) {
                        datastore.UndeliveredElements.handler.onUndeliveredElement(element, cause)
                        unit = Unit
                    }
                } while (unit != null)
            }
        }
        return Unit
    }
}
