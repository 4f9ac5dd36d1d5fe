/*
 * Opens a stored profile link from the map detail screen when a view is clicked; both kind values
 * do the same thing. openLink puts the parsed URI into an ACTION_VIEW intent and shows a short
 * toast only when no activity can handle it. Any other exception propagates to the caller.
 */
package app.dating

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.dravatix.UserProfileDetailMapActivity

/**
 * A click listener for social media links (e.g., Instagram, LinkedIn).
 * Opens the given URL with an ACTION_VIEW intent, or shows a toast when no app can open it.
 *
 * @param link The URL of the social media profile.
 * @param activity The activity context.
 */
class SocialLinkClickListener : View.OnClickListener {
  val link: String

  val activity: UserProfileDetailMapActivity

  val kind: Int

  constructor(link: String, activity: UserProfileDetailMapActivity, kind: Int) {
    this.link = link
    this.activity = activity
    this.kind = kind
  }

  override fun onClick(v: View) {
    when (kind) {
      0 -> activity.openLink(link)
      else -> activity.openLink(link)
    }
  }
}

/** Opens link with an ACTION_VIEW intent, or shows a toast when no app can open it. */
fun Activity.openLink(link: String?) {
  try {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
  } catch (e: ActivityNotFoundException) {
    Toast.makeText(this, "No app found to open this link", Toast.LENGTH_SHORT).show()
  }
}
