/*
 * A zero or negative count never clears the badge, so a badge set earlier stays until another
 * positive count replaces it.
 */
package app.dating

import android.util.Log
import com.dravatix.NavHome
import kotlin.jvm.internal.Lambda

/**
 * Callback lambda for handling the result of a notification count check.
 * Updates the badge count if the check succeeds with a positive count, or logs an error otherwise.
 */
class NotificationBadgeCallback : Lambda<Unit>, Function3<Boolean, Int, String?, Unit> { // Callback to handle response
  val navHome: NavHome

  /**
   * super(3) gives the Lambda base its arity of three, matching Function3.
   */
  constructor(navHome: NavHome) : super(3) {
    this.navHome = navHome
  }

  override fun invoke(success: Boolean, notificationCount: Int, message: String?) {
    if (success) {
      if (notificationCount > 0) {
        navHome.badgeCount = notificationCount
      }
    } else {
      Log.e("NavHome", "User not found: $message")
    }
  }
}
