/*
 * Serves as the click handler for several dialogs, with type deciding both what target is cast to
 * and what happens. Type 0 and the default close or leave an activity, 1 and 4 restore UI state
 * after a dialog choice, and 3 runs a plain function. Type 2 logs out from NavHome: it turns
 * status_toggle off, queues up to two server requests with the saved profile, then opens
 * MainActivity. Type 5 starts account deletion, with AccountActionLambda type 2 wired in as its
 * success path.
 */
package app.dating

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import app.callbacks.ResultDispatcher
import app.listeners.ConsumerAdapter
import app.work2.ContextHelper
import com.google.android.material.switchmaterial.SwitchMaterial
import com.dravatix.AbuseReportActivity
import com.dravatix.MainActivity
import com.dravatix.NavHome
import com.dravatix.SignUpActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GenericClickListener(
    val target: Any,
    val type: Int
) : DialogInterface.OnClickListener {

    /**
     * Any no-argument function maps to type 3; its return value is ignored.
     */
    constructor(function: Function0<*>) : this(function, 3)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            0 -> {
                val activity = target as AbuseReportActivity
                activity.finish()
            }
            1 -> {
                val fragment = target as NearbyUsersFragment
                // dialog!! throws if the dialog is null; types 1, 4, 5 and the default rely on it
                // being passed.
                dialog!!.dismiss()
                fragment.isCheckingIn = false
                fragment.checkInButton.isEnabled = true
            }
            2 -> {
                val navHome = target as NavHome
                val prefs = navHome.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
                prefs.edit().putBoolean("status_toggle", false).apply()

                // A missing username becomes "", which skips the first request.
                val username = prefs.getString("username", "") ?: ""
                if (username.isNotEmpty()) {
                    val repository = ContextHelper.getRequestQueue(navHome)
                    val successListener = ConsumerAdapter(21)
                    val errorListener = ConsumerAdapter(22)
                    val request = ServerRequest(username, successListener, errorListener, 8, false)
                    repository.add(request)

                }

                // apply updates the in-memory preferences at once, so this read already sees
                // status_toggle as false.
                val userPrefs = navHome.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
                val email = userPrefs.getString("email", "N/A")
                val usernameStr = userPrefs.getString("username", "N/A")
                val status = userPrefs.getString("status", "N/A")
                // The current time, in the device's default time zone, is sent as the last-seen
                // value.
                val lastSeen = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

                val context = navHome
                val userID = "$email"
                val fullName = "$usernameStr"
                val message = "$status"
                val lat = lastSeen

                val onSuccess = ConsumerAdapter(23)
                val onError = ConsumerAdapter(16)
                val repository = ContextHelper.getRequestQueue(context)
                repository.add(UserRequest(userID, fullName, message, lat, navHome.updateLocationUrl, onSuccess, onError))

                // Finishing NavHome after starting MainActivity keeps Back from returning to it.
                navHome.startActivity(Intent(navHome, MainActivity::class.java))
                navHome.finish()
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val callback = target as (() -> Unit)
                callback.invoke()
            }
            4 -> {
                val switch = target as SwitchMaterial
                // Re-checking the switch undoes the user's uncheck when the delete dialog is
                // cancelled, and fires ToggleCheckedListener again with isChecked true.
                switch.isChecked = true
                dialog!!.dismiss()
            }
            5 -> {
                val fragment = target as ProfileEditFragment
                val prefs = fragment.sharedPreferences
                val username = prefs.getString("username", "")
                val email = prefs.getString("email", "")

                // getString with a non-null default returns "" for missing keys, so this check
                // passes for them.
                if (email != null && username != null) {
                    val context = fragment.requireContext()
                    val def = AccountActionLambda(fragment, username, 2)
                    val error = ProfileCallbackHandler(fragment, 4)
                    val repository = ContextHelper.getRequestQueue(context)
                    val successListener = ResultDispatcher(def, 27)
                    val errorListener = ResultDispatcher(error, 28)
                    val request = UserQueryRequest(email, username, successListener, errorListener, 0.toByte())
                    repository.add(request)

                } else {
                    Toast.makeText(fragment.requireContext(), "Missing email or username.", Toast.LENGTH_SHORT).show()

                }

                dialog!!.dismiss()
            }
            else -> {
                val activity = target as SignUpActivity
                dialog!!.dismiss()
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
        }
    }

}
