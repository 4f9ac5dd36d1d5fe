/*
 * Result callback whose kind decides how the untyped target, secondary, tertiary and result values
 * are cast. Kind 0 reports a chat-request outcome in a DatingFragment and sends a push on success.
 * Kind 1 re-enables a login button, hides its spinner and shows an error dialog in MainActivity.
 * Any other kind reads a UserProfile and either wires or hides two social-link icons. Pairing a
 * kind with the wrong objects throws a ClassCastException at the first cast.
 */
package app.dating

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.dravatix.DatingFragment
import com.dravatix.MainActivity
import com.dravatix.UserProfileDetailMapActivity

class ChatRequestResultHandler(
    private val target: Any,
    private val secondary: Any,
    private val tertiary: Any,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                // The bare cast checks the type and smart-casts result to String for the
                // comparisons below, so a null or non-string result throws here.
                result as String
                val fragment = target as DatingFragment
                if (result == "success") {
                    val ctx = fragment.requireContext()
                    val senderName = secondary as String
                    val mutualName = tertiary as String
                    val notifMessage = "You have a new Chat Request from: $mutualName"
                    // The push goes to the name passed as secondary, and its text names the
                    // tertiary value as the requester.
                    network.PushSender.sendPush(ctx, senderName, notifMessage)
                    Toast.makeText(fragment.context, "Chat request sent!", Toast.LENGTH_SHORT)
                        .show()
                } else if (result == "exists") {
                    Toast.makeText(
                        fragment.context,
                        "Chat request already exist.",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        fragment.context,
                        "Server response: $result",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            1 -> {
                result as String
                val loginBtn = target as Button
                val spinner = secondary as ProgressBar
                val activity = tertiary as MainActivity
                loginBtn.isEnabled = true
                spinner.visibility = View.GONE
                // Because the dialog is not cancelable, it closes only through OK.
                AlertDialog.Builder(activity)
                    .setTitle("Login Failed")
                    .setMessage("Error: $result")
                    .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    .setCancelable(false)
                    .show()
            }

            else -> {
                val profile = result as UserProfile
                val insta = profile.instagramLink
                val activity = tertiary as UserProfileDetailMapActivity
                // isNullOrBlank covers null, empty and whitespace-only links, and such an icon is
                // hidden instead of getting a listener. LinkedIn below follows the same rule with
                // listener kind 1.
                if (insta.isNullOrBlank()) {
                    (target as ImageView).visibility = View.GONE
                } else {
                    (target as ImageView).setOnClickListener(SocialLinkClickListener(insta, activity, 0))
                }
                val linkedin = profile.linkedinLink
                if (linkedin.isNullOrBlank()) {
                    (secondary as ImageView).visibility = View.GONE
                } else {
                    (secondary as ImageView).setOnClickListener(SocialLinkClickListener(linkedin, activity, 1))
                }
            }
        }
    }
}
