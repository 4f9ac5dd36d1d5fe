/*
 * Reacts to the two switches on the profile edit screen, with toggleType choosing which. For the
 * status switch it saves the new state, tints the thumb, and queues a ServerRequest whose form
 * depends on whether the switch was turned on or off. For the dating switch, turning it on saves
 * the flag and shows a toast, while turning it off asks for confirmation first. Cancelling that
 * dialog through GenericClickListener type 4 checks the switch again, which calls this listener
 * once more with isChecked true.
 */
package app.dating

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.widget.CompoundButton
import android.widget.Toast
import app.callbacks.DispatchCallback
import app.callbacks.ResultDispatcher
import app.work2.ContextHelper
import com.google.android.material.switchmaterial.SwitchMaterial

class ToggleCheckedListener(
    val fragment: ProfileEditFragment,
    val switch: SwitchMaterial,
    val toggleType: Int // 0 for status_toggle, otherwise dating_toggle
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (toggleType) {
            0 -> {
                val prefs = fragment.sharedPreferences
                // The preference is written before any request, so it follows the switch even if
                // the server call fails.
                prefs.edit().putBoolean("status_toggle", isChecked).apply()

                val ctx = fragment.requireContext()
                val colorRes = if (isChecked) android.R.color.holo_orange_light else android.R.color.darker_gray
                switch.thumbTintList = ColorStateList.valueOf(ctx.getColor(colorRes))

                val username = prefs.getString("username", "") ?: ""
                // Turning on with no saved username changes only the preference and tint.
                if (isChecked) {
                    if (username.isNotEmpty()) {
                        val context = fragment.requireContext()
                        val resultListener = ProfileCallbackHandler(fragment, 5)
                        val errorListener = ProfileCallbackHandler(fragment, 6)
                        val repository = ContextHelper.getRequestQueue(context)

                        // The same ProfileCallbackHandler type-6 instance backs both the error
                        // slot of DispatchCallback and the separate error dispatcher.
                        val successListener = DispatchCallback(16, resultListener, errorListener)
                        val eventHandler = ResultDispatcher(errorListener, 20)
                        val request = ServerRequest(username, successListener, eventHandler, 0.toShort())
                        repository.add(request)

                    }
                } else {
                    // Turning off sends the request whatever the username is, including "".
                    val context = fragment.requireContext()
                    val resultListener = ProfileCallbackHandler(fragment, 7)
                    val errorListener = ProfileCallbackHandler(fragment, 8)

                    val repository = ContextHelper.getRequestQueue(context)
                    val successListener = ResponseCallback(resultListener, 2)
                    val eventHandler = ResponseCallback(errorListener, 3)
                    val request = ServerRequest(username, successListener, eventHandler, 18, false)
                    repository.add(request)

                }
            }

            else -> {
                val prefs = fragment.sharedPreferences
                val username = prefs.getString("username", "") ?: ""
                val ctx = fragment.requireContext()
                val colorRes = if (isChecked) android.R.color.holo_red_light else android.R.color.darker_gray
                switch.thumbTintList = ColorStateList.valueOf(ctx.getColor(colorRes))

                if (isChecked) {
                    Toast.makeText(fragment.requireContext(), "Dating mode activated", Toast.LENGTH_SHORT).show()

                    // Only true is written here; the flag is not set to false in this listener.
                    val prefs = fragment.sharedPreferences
                    prefs.edit()
                        .putBoolean("status_dating_toggle", isChecked)
                        .apply()

                } else {
                    // Dismissing the dialog with Back or an outside tap calls neither button
                    // listener, so the switch stays off.
                    AlertDialog.Builder(fragment.requireContext())
                        .setTitle("Delete Dating Profile?")
                        .setMessage("Are you sure you want to delete your dating profile? This action cannot be undone.")
                        .setPositiveButton("Yes", DatingProfileDeleteClickListener(username, fragment, switch))
                        .setNegativeButton("Cancel", GenericClickListener(switch, 4))
                        .create()
                        .show()


                }
            }
        }
    }

}
