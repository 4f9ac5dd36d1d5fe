package app.dating

import android.content.Intent
import android.os.Handler
import android.os.Looper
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
        val daoInstance = payload
        val daoClass = owner
        when (kind) {
            0 -> ((daoClass as MultiTypeAdapter)
                .listener as (BlockedUser) -> Unit)
                .invoke(daoInstance as BlockedUser)
            1 -> {
                val v = MainActivity.defaultValue
                val activity = daoInstance as MainActivity
                val forgotPassword = activity.getColor(R.color.md_theme_outline)
                val textView = daoClass as TextView
                textView.setTextColor(forgotPassword)
                Handler(Looper.getMainLooper()).postDelayed(C1.o_2(textView, 7), 500L)
                val intent = Intent(activity, ForgotPasswordReset::class.java)
                activity.startActivity(intent)
                activity.finish()
            }
            2 -> {
                val fragment = daoClass as NearbyUsersFragment
                if (fragment.isAdded && fragment.context != null) {
                    val details = (daoInstance as MapMarkerItem).details
                    val callback = ActionLambda(2, fragment, daoInstance)
                    fragment.postWithCallback(details, callback)
                }
            }
            3 -> {
                val fragment = daoInstance as ProfileFragment
                val username = daoClass as String?
                if (!username.isNullOrEmpty()) {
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
                val fragment = daoClass as ProfileEditFragment
                fragment.profileEdited = !fragment.profileEdited
                val inputLayout = daoInstance as TextInputLayout
                if (fragment.profileEdited) {
                    fragment.newPasswordEditText.inputType = 144
                    inputLayout.setEndIconDrawable(R.drawable.lock_open_right)
                } else {
                    fragment.newPasswordEditText.inputType = 129
                    inputLayout.setEndIconDrawable(R.drawable.lock)
                }
                val editText = fragment.newPasswordEditText
                val cursor = editText.getText()?.length ?: 0
                editText.setSelection(cursor)
            }
            5 -> {
                val signUp = daoClass as CallbackLambdas
                signUp.invoke(daoInstance as String)
            }
            else -> {
                val adapter = daoClass as UserViewHolder
                val userProfile = daoInstance as UserProfile
                val context = adapter.itemView.context
                val intent = Intent(context, UserProfileDetailActivity::class.java)
                intent.putExtra("userProfile", userProfile)
                context.startActivity(intent)
            }
        }
    }
}
