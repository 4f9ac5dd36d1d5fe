package app.dating

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.ResultDispatcher
import app.callbacks.DispatchCallback
import app.work2.ContextHelper
import com.dravatix.ChatActivity
import com.dravatix.NavHome

/**
 * Runnable polling tasks with Java SAM Runnable.
 * mode 0: ChatActivity — 5s interval, calls fetchMessages()
 * other modes: NavHome — 20s interval, caches the username and checks notifications
 */
class PollingTask(private val context: AppCompatActivity, private val mode: Int) : Runnable {

    /**
     * Each run posts itself again on the owner's handler, so polling continues until that callback
     * is removed.
     */
    override fun run() {
        when (mode) {
            0 -> { // every 5 seconds
                // The cast throws ClassCastException if mode 0 is given a context that is not a
                // ChatActivity.
                val activity = context as ChatActivity
                activity.fetchMessages()
                // The next run is scheduled 5000 ms later whatever the fetch returns.
                activity.handler.postDelayed(this, 5000)
            }

            else -> { // every 20 seconds
                val navHome = context as NavHome

                // If in-memory username is missing, take the one from the ViewModel
                val storedUsername = navHome.profileViewModel.username
                // This only fills an empty in-memory username; a non-empty one is never
                // overwritten.
                if (storedUsername.isNotEmpty() && (navHome.username.isNullOrEmpty())) {
                    navHome.username = storedUsername
                    Log.d("NavHome", "Cached username: $storedUsername")
                }

                // Trigger a fetch request in the background
                if (storedUsername.isNotEmpty()) {
                    val onProfileFetched = NavHomeStartupLambda(navHome, 2)
                    val queue = ContextHelper.getRequestQueue(navHome)
                    val listener = DispatchCallback(12, navHome, onProfileFetched)
                    val errorListener = ResultDispatcher(onProfileFetched, 16)

                    // The extra char argument selects a different ProfileRequest overload than the
                    // three-argument call below.
                    val fetchRequest = ServerRequest(
                        storedUsername,
                        listener,
                        errorListener,
                        '\u0000'
                    )

                    queue.add(fetchRequest)
                }

                // If username is valid, check number of notifications
                if (storedUsername.isNotEmpty()) {
                    val onNotificationCheck = NotificationBadgeCallback(navHome)

                    // Both listener slots get NotificationStatusListener instances wrapping the
                    // same callback.
                    val notificationCountRequest = ServerRequest(
                        storedUsername,
                        NotificationStatusListener(onNotificationCheck),
                        NotificationStatusListener(onNotificationCheck)
                    )

                    val queue = ContextHelper.getRequestQueue(navHome)
                    queue.add(notificationCountRequest)

                } else {
                    // With an empty username neither request is sent, but the 20000 ms repost
                    // still happens.
                    Log.w("NavHome", "Skipping check_num_of_noti_req \u2014 username is null or empty")
                }

                // Repeat polling
                navHome.handler.postDelayed(this, 20000)
            }
        }
    }
}
