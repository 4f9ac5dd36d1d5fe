/*
 * Runs NavHome startup work as a Function0 whose kind picks the job. Kind 0 loads the profile,
 * caches the username and shows the cached avatar. Once a username exists it then starts the FCM
 * token listener and notification polling; otherwise it posts a polling retry after five seconds.
 * Kind 2 and above ask messageViewModel for a chat room and pass a fresh kind 1 instance as its
 * callback. That kind 1 instance sums unread counts into the stored badge number and the NavHome
 * badge. Every branch reads and writes NavHome state directly.
 */
package app.dating

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.callbacks.DelayedTask
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.dravatix.NavHome
import com.dravatix.R
import kotlin.jvm.internal.Lambda

class NavHomeStartupLambda : Lambda<Unit>, Function0<Unit> {
  val navHome: NavHome

  /**
   * 0 runs startup, 1 refreshes the badge, and any other value requests the chat room.
   */
  val kind: Int

  constructor(navHome: NavHome, kind: Int) : super(0) {
    this.navHome = navHome
    this.kind = kind
  }

  override fun invoke() {
    when (kind) {
      0 -> {
        // username is read from the view model right after loadProfile; when it is still empty,
        // the FCM and polling steps below take their empty-username paths.
        navHome.profileViewModel.loadProfile()
        // The URL is read before anything below writes to the preferences, so the avatar comes
        // from the last stored URL.
        val cachedImageUrl = navHome.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
            .getString("profileImageURL", null)


        // Use the ViewModel's username directly
        navHome.username = navHome.profileViewModel.username
        // Store the username in SharedPreferences
        if (navHome.username?.isNotEmpty() == true) {
          navHome.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
              .edit()
              .putString("username", navHome.username)
              .apply()
          Log.d("NavHome", "✅ Username cached in SharedPreferences: ${navHome.username}")
        }
        // Load image if available
        if (!cachedImageUrl.isNullOrEmpty()) {
          Glide.with(navHome)
              .load(cachedImageUrl)
              .placeholder(R.drawable.avatar)
              .error(R.drawable.avatar)
              .circleCrop()
              .into(navHome.appbarProfileImage)
        }

        // Load cached profile data
        val cachedProfile = navHome.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        val cachedEmail = cachedProfile.getString("email", "N/A")
        val cachedUsername = cachedProfile.getString("username", "N/A")
        val cachedStatus = cachedProfile.getString("status", "N/A")
        val cachedInstagram = cachedProfile.getString("instagramLink", "N/A")
        val cachedLinkedIn = cachedProfile.getString("linkedinLink", "N/A")
        val cachedImage = cachedProfile.getString("profileImageURL", "N/A")

        // Use the ViewModel's username directly
        navHome.username = navHome.profileViewModel.username
        Log.d("NavHome", "Cached username: ${navHome.username}")
        // Fetch the FCM token once the username is known
        val username = navHome.username
        // Per the log, token upload is skipped until a username exists; FcmTokenListener receives
        // the completed token task.
        if (!username.isNullOrEmpty()) {
          FirebaseMessaging.getInstance().token.addOnCompleteListener(FcmTokenListener(navHome))
        } else {
          Log.w("FCM", "⚠️ Username not ready — skipping token upload for now.")
        }

        // Start notification polling, or retry once the username is ready
        if (navHome.username != null && navHome.username!!.isNotEmpty()) {
          navHome.notificationRunnable.run()
        } else {
          Log.w("NavHome", "Username not ready — delaying notification start")
          Handler(Looper.getMainLooper()).postDelayed(
              DelayedTask(navHome, 9), 5000
          ) // Retry after 5 seconds
        }
      }
      1 -> {// Load saved badge value
        val prefs = navHome.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
        val badgeNumber = prefs.getInt("badgeNumber", 0)
        val messageVM = navHome.messageViewModel
        // The unread total is the sum of count over the current message list, or 0 when the list
        // is null; for example, counts 2 and 3 give a badge of 5.
        val unread = (messageVM.messagesLiveData.value as List<UnreadMessage>?)?.sumOf { it.count } ?: 0
        // The total is stored before the badge is set, so the saved value matches what is shown.
        prefs.edit().putInt("badgeNumber", unread).apply()
        navHome.setBadgeCount(unread)
      }
      else -> {
        val profileVM = navHome.profileViewModel
        val username = profileVM.username
        // The chat room is requested only for a non-empty username, and the kind 1 instance
        // refreshes the badge when called back.
        if (username.isNotEmpty()) {
          val messageVM = navHome.messageViewModel

          messageVM.requestChatRoom(username, NavHomeStartupLambda(navHome, kind = 1))
        }
      }
    }
  }
}
