package app.dating

import android.view.View
import android.widget.Toast
import com.dravatix.UserProfileDetailActivity

/**
 * Profile link click listeners for the detail activity.
 * mode 0: Instagram — opens instagramLink in browser or shows Toast
 * other modes: LinkedIn — opens linkedinLink in browser or shows Toast
 */
class ProfileLinkClickListener(
    private val profile: UserProfile,
    private val activity: UserProfileDetailActivity,
    private val mode: Int
) : View.OnClickListener {

    /**
     * Mode 0 opens the Instagram link; any other mode opens the LinkedIn link.
     */
    override fun onClick(v: View) {
        when (mode) {
            0 -> { // Instagram
                // Null, empty and whitespace-only links all count as missing, so Uri.parse only
                // receives text.
                if (!profile.instagramLink.isNullOrBlank()) {
                    // A link no app can open (e.g. without a scheme) shows a toast instead.
                    activity.openLink(profile.instagramLink)
                } else {
                    Toast.makeText(activity, "No Instagram link available", Toast.LENGTH_SHORT).show()
                }
            }
            else -> { // LinkedIn
                if (!profile.linkedinLink.isNullOrBlank()) {
                    activity.openLink(profile.linkedinLink)
                } else {
                    Toast.makeText(activity, "No LinkedIn link available", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
