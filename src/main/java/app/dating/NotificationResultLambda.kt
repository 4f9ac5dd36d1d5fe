/*
 * Handles the result of storing a chat request notification. On success it sends a push, with the
 * sender's name in the title, to the target profile's username; on failure it prints the server
 * message. The two kind branches differ only in the title wording and in the activity type cast
 * for PushSender.
 */
package app.dating

import androidx.appcompat.app.AppCompatActivity
import com.dravatix.UserProfileDetailActivity
import com.dravatix.UserProfileDetailMapActivity
import kotlin.jvm.internal.Lambda

/**
 * Lambda invoked when the server returns a result for sending a chat request notification.
 * Prints the result and, on success, passes the request message for the target user on.
 *
 * @param senderName The name of the user sending the request.
 * @param activity The activity the request was sent from.
 * @param targetProfile The profile of the target user.
 * @param kind 0 for a nearby chat request, any other value for a map chat request.
 */
class NotificationResultLambda : Lambda<Unit>, Function3<Boolean, String, Int?, Unit> {
  val senderName: String

  val activity: AppCompatActivity

  val targetProfile: UserProfile

  val kind: Int

  /**
   * super(3) declares the arity, matching the three parameters of Function3.
   */
  constructor(senderName: String, activity: AppCompatActivity, targetProfile: UserProfile, kind: Int) : super(3) {
    this.senderName = senderName
    this.activity = activity
    this.targetProfile = targetProfile
    this.kind = kind
  }

  /**
   * notificationCount may be null when the server omits it; here it is only printed.
   */
  override fun invoke(success: Boolean, message: String, notificationCount: Int?) {
    when (kind) {
      0 -> {
        // If success
        if (success) {
          println("Success insert noti!: $notificationCount")
          println("Notification from: $senderName")

          val targetUsername = targetProfile.username
          val title = "You have a new Nearby Chat Request from: $senderName"

          // For kind 0 the stored activity must really be a UserProfileDetailActivity, or this
          // cast throws.
          network.PushSender.sendPush(
              activity as UserProfileDetailActivity,
              targetUsername,
              title
          )

        } else {

          println("Error: $message") // Handle error message
        }
      }
      else -> {
        // If success
        if (success) {
          println("Success insert noti!: $notificationCount")
          println("Notification from: $senderName")

          val targetUsername = targetProfile.username
          val title = "You have a new Map Chat Request from: $senderName"

          // For any other kind the activity must be a UserProfileDetailMapActivity, or this cast
          // throws.
          network.PushSender.sendPush(
              activity as UserProfileDetailMapActivity,
              targetUsername,
              title
          )

        } else {

          println("Error: $message") // Handle error message
        }
      }
    }
  }
}
