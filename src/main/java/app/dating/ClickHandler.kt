/*
 * Implements a click listener whose action is chosen by kind, with owner and payload holding the
 * objects that action needs. This lets one class cover several buttons across screens. Some
 * branches hand off to ActionLambda or ChatHistoryClearAction, which run once a fragment's
 * asynchronous call answers. Others act at once by opening an activity, toggling password
 * visibility or forwarding a value to a stored callback. The casts on owner and payload must match
 * the kind given at construction, or the click throws ClassCastException.
 */
package app.dating

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputLayout
import com.dravatix.ForgotPasswordReset
import com.dravatix.MainActivity
import com.dravatix.R
import com.dravatix.UserProfileDetailActivity

class ClickHandler(
    val kind: Int,
    val owner: Any?,
    val payload: Any?,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // Passes the row's blocked user to the adapter's listener, which is cast to a function
            // taking a BlockedUser.
            0 -> ((owner as MultiTypeAdapter)
                .listener as (BlockedUser) -> Unit)
                .invoke(payload as BlockedUser)
            1 -> {
                val v = MainActivity.defaultValue
                val activity = payload as MainActivity
                val outlineColor = activity.getColor(R.color.md_theme_outline)
                val textView = owner as TextView
                // The link is dimmed to the outline colour, and a TextColorReset posted on the
                // main looper runs after 500 ms. The activity then opens the password reset screen
                // and finishes itself.
                textView.setTextColor(outlineColor)
                Handler(Looper.getMainLooper()).postDelayed(text.TextColorReset(textView, 7), 500L)
                val intent = Intent(activity, ForgotPasswordReset::class.java)
                activity.startActivity(intent)
                activity.finish()
            }
            2 -> {
                val fragment = owner as NearbyUsersFragment
                // Does nothing when the fragment is detached. Otherwise the marker's details are
                // posted, and ActionLambda kind 2 opens the profile from the result.
                if (fragment.isAdded && fragment.context != null) {
                    val details = (payload as MapMarkerItem).details
                    val callback = ActionLambda(2, fragment, payload)
                    fragment.postWithCallback(details, callback)
                }
            }
            3 -> {
                val fragment = payload as ProfileFragment
                val username = owner as String?
                if (!username.isNullOrEmpty()) {
                    // With a username, the button is disabled and the list is emptied before
                    // reloading, so old profiles are not shown while the request runs. Without
                    // one, only a toast appears.
                    fragment.refreshButton.isEnabled = false
                    fragment.refreshButton.text = "Refreshing..."
                    fragment.profiles.clear()
                    fragment.adapter.notifyDataSetChanged()
                    val callback = ChatHistoryClearAction(fragment, username, 0)
                    fragment.loadUserProfile(username, callback)
                } else {
                    Toast.makeText(fragment.requireContext(), "No user logged in", Toast.LENGTH_SHORT).show()
                }
            }
            4 -> {
                val fragment = owner as ProfileEditFragment
                // profileEdited flips on every click. It decides whether the new-password field
                // shows its text, and the end icon is switched to match.
                fragment.profileEdited = !fragment.profileEdited
                val inputLayout = payload as TextInputLayout
                if (fragment.profileEdited) {
                    fragment.newPasswordEditText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    inputLayout.setEndIconDrawable(R.drawable.lock_open_right)
                } else {
                    fragment.newPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    inputLayout.setEndIconDrawable(R.drawable.lock)
                }
                val editText = fragment.newPasswordEditText
                // The cursor is placed at the end of the current text after the type change. Null
                // text gives position 0.
                val cursor = editText.getText()?.length ?: 0
                editText.setSelection(cursor)
            }
            5 -> {
                val clickListener = owner as CallbackLambdas
                clickListener.invoke(payload as String)
            }
            else -> {
                // The default kind opens the profile detail screen for a list row. The profile is
                // passed under the "userProfile" key, the same key that ActionLambda kind 2 uses.
                val holder = owner as UserViewHolder
                val userProfile = payload as UserProfile
                val context = holder.itemView.context
                val intent = Intent(context, UserProfileDetailActivity::class.java)
                intent.putExtra("userProfile", userProfile)
                context.startActivity(intent)
            }
        }
    }
}
