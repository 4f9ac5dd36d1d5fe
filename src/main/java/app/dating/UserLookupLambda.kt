package app.dating

import android.util.Log
import com.dravatix.NavHome
import kotlin.jvm.internal.Lambda

/**
 * Callback lambda for handling the result of a user lookup operation.
 * Updates the badge count if the lookup succeeds with a positive count, or logs an error otherwise.
 */
class UserLookupLambda : Lambda<Unit>, Function3<Boolean, Int, String?, Unit> { // Callback to handle response
  val navHome: NavHome

  constructor(navHome: NavHome) : super(3) {
    this.navHome = navHome
  }

  override fun invoke(success: Boolean, number_of_messages: Int, username: String?) {
    if (success) {
      if (number_of_messages > 0) {
        navHome.badgeCount = number_of_messages
      }
    } else {
      Log.e("NavHome", "User not found: $username")
    }
  }
}
