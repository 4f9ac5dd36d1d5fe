/*
 * Routes clicks from several screens through one listener, choosing one of eight branches by the
 * integer mode. Owner, view and payload are typed Any and cast inside each branch, so every
 * construction must pair a mode with matching types or the click throws ClassCastException. The
 * branches open an abuse report, toggle password visibility on two screens, switch a nearby-users
 * filter, mark a notification seen, confirm clearing chat history, toggle a setup interest, and
 * resend a sign-up code behind a cooldown. Flags, timestamps and selected sets live on the owners,
 * so repeated clicks see the updated values.
 */
package app.dating

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import app.callbacks.RunnableAdapter
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dravatix.AbuseReportActivity
import com.dravatix.MainActivity
import com.dravatix.R
import com.dravatix.SetupFragment
import com.dravatix.SignUpActivity
import kotlin.jvm.internal.Ref
import app.work2.ContextHelper

class ClickActionListener(
    val owner: Any,
    val view: Any,
    val payload: Any,
    val mode: Int
) : View.OnClickListener {

    /**
     * This secondary constructor fixes mode 5 and takes the payload before the view, swapping them
     * into the primary order.
     */
    constructor(owner: SetupFragment, payload: String, view: Button) : this(
        owner,
        view,
        payload,
        5
    )

    override fun onClick(v: View) {
        val data = payload
        val target = view
        val source = owner
        when (mode) {
            // In mode 0, owner is the dialog to close and view doubles as the Context that starts
            // the report screen; the username travels as the reported_username extra.
            0 -> {
                val username = data as String
                (source as AlertDialog).dismiss()
                val context = target as Context
                val intent = Intent(context, AbuseReportActivity::class.java)
                intent.putExtra("reported_username", username)
                context.startActivity(intent)
                Toast.makeText(context, "Reporting $username for abuse...", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                // Mode 1 flips MainActivity.securityChecked and then acts on the old value: false
                // means the text was hidden, so it becomes visible with the open-lock icon, and
                // true reverses that.
                val wasChecked = (source as MainActivity).securityChecked
                source.securityChecked = !wasChecked
                val editText = target as TextInputEditText
                val layout = data as TextInputLayout
                if (!wasChecked) {
                    editText.inputType =
                        android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    layout.setEndIconDrawable(R.drawable.ic_lock_open)
                } else {
                    editText.inputType =
                        android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                    layout.setEndIconDrawable(R.drawable.ic_lock)
                }
                val editable = editText.text
                // Puts the caret after the last character, or at 0 when text is null, so typing
                // continues at the end after the input type changes.
                editText.setSelection(editable?.length ?: 0)
            }
            2 -> {
                // The BooleanRef is shared across clicks on this button, so its element holds the
                // filter state between presses; each press flips it and passes the new state to
                // fetchLocationStatus.
                val ref = source as Ref.BooleanRef
                val fragment = data as NearbyUsersFragment
                val wasActive = ref.element
                ref.element = !wasActive
                val button = target as Button
                if (!wasActive) {
                    button.text = "Show All"
                    button.setBackgroundColor(fragment.resources.getColor(R.color.filter_on_background, null))
                    button.setTextColor(fragment.resources.getColor(android.R.color.white, null))
                    val context = fragment.requireContext()
                    fragment.fetchLocationStatus(context, true)
                } else {
                    button.text = "Show Only Accepting Chat Requests"
                    button.setBackgroundColor(fragment.resources.getColor(R.color.filter_off_background, null))
                    button.setTextColor(fragment.resources.getColor(android.R.color.black, null))
                    val context = fragment.requireContext()
                    fragment.fetchLocationStatus(context, false)
                }
            }
            3 -> {
                val item = source as NotificationItem
                val holder = target as NotificationViewHolder
                val adapter = data as MultiTypeAdapter
                // Only a notification still flagged as new is marked seen, which hides its request
                // icon and adds its id to seen_ids in SeenNotifications; the adapter listener runs
                // on every click either way.
                if (item.isNew) {
                    item.isNew = false
                    holder.requestIcon.visibility = View.GONE
                    val sharedPrefs =
                        holder.itemView.context.getSharedPreferences("SeenNotifications", Context.MODE_PRIVATE)
                    val seenIds =
                        sharedPrefs.getStringSet("seen_ids", mutableSetOf()) ?: mutableSetOf()
                    // The stored set is copied before adding, because the instance getStringSet
                    // returns must not be modified in place; adding an id already present leaves
                    // the set unchanged.
                    val newSeenIds = seenIds.toMutableSet()
                    newSeenIds.add(item.id)
                    sharedPrefs.edit().putStringSet("seen_ids", newSeenIds).apply()
                }
                (adapter.listener as FragmentResultCallback).invoke(item)
            }
            4 -> {
                val fragment = source as ProfileFragment
                val dialog = target as Dialog
                val selectedUser = data as String
                // Mode 4 only hands the clear action to showConfirmDialog, then dismisses this
                // dialog.
                fragment.showConfirmDialog("Clear chat history?", ChatHistoryClearAction(fragment, selectedUser, 2))
                dialog.dismiss()
            }
            5 -> {
                val fragment = source as SetupFragment
                val interest = data as String
                val button = target as Button
                val selected = fragment.selectedInterests
                // Mode 5 toggles the interest in selectedInterests and mirrors it in the
                // comma-separated text of usernameInput, turning the button gray when the interest
                // is removed and blue when it is added.
                if (selected.contains(interest)) {
                    selected.remove(interest)
                    val color = 0xffcccccc.toInt()
                    button.setBackgroundColor(color)
                    val currentText = fragment.binding.usernameInput.text.toString()
                    // Drop the interest together with its separator, then any trailing comma
                    val regex = Regex("\\b$interest\\b,?\\s*")
                    // For "Music, Travel, Art", removing Travel matches "Travel, " and gives
                    // "Music, Art"; removing Art leaves "Music, Travel, ", which trim and
                    // trimEnd(',') reduce to "Music, Travel".
                    val newText = currentText.replace(regex, "").trim().trimEnd(',')
                    fragment.binding.usernameInput.setText(newText)
                    fragment.binding.usernameInput.setSelection(newText.length)
                } else {
                    val currentText = fragment.binding.usernameInput.text?.toString() ?: ""
                    // The 2 counts the ", " separator, even when the text is empty and none is
                    // written: 190 chars plus an 8-char interest gives 200 and is added, while a
                    // 9-char interest gives 201 and the click changes nothing.
                    if (currentText.length + 2 + interest.length <= 200) {
                        selected.add(interest)
                        val color = Color.parseColor("#007BFF")
                        button.setBackgroundColor(color)
                        val newText = if (currentText.isEmpty()) interest else "$currentText, $interest"
                        fragment.binding.usernameInput.setText(newText)
                        fragment.binding.usernameInput.setSelection(newText.length)
                    }
                }
            }
            6 -> {
                val activity = source as SignUpActivity
                val expectedOtp = data as String
                val currentTime = System.currentTimeMillis()
                val timeElapsed = currentTime - activity.lastUpdateTime
                val timeoutMillis = activity.timeoutMillis
                // Mode 6 enforces a cooldown since lastUpdateTime: with timeoutMillis at 30000 and
                // 12500 ms elapsed, integer division reports 17 seconds left and nothing is sent.
                if (timeElapsed < timeoutMillis) {
                    val remainingSeconds = (timeoutMillis - timeElapsed) / 1000
                    Toast.makeText(
                        activity,
                        "Please wait $remainingSeconds seconds before resending OTP.",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val color = activity.getColor(R.color.password_weak)
                    val textView = target as TextView
                    textView.setTextColor(color)
                    // Stamping the time before queuing starts the next cooldown even if the
                    // request later fails.
                    activity.lastUpdateTime = currentTime
                    ContextHelper.getRequestQueue(activity).add(
                        UserQueryRequest(
                            session.SignUpForm.email,
                            expectedOtp,
                            ResponseCallback(
                                SignUpResultHandler(
                                    activity,
                                    1
                                ),
                                4
                            ),
                            ResponseCallback(
                                SignUpResultHandler(
                                    activity,
                                    2
                                ),
                                5
                            )
                        )
                    )
                    // Schedules the follow-up runnable after one full timeout, measured from this
                    // press.
                    textView.postDelayed(RunnableAdapter(7, textView, activity), timeoutMillis)
                }
            }
            else -> {
                // Any other mode does the same visibility toggle as mode 1, but drives it with
                // SignUpActivity.isBusy.
                val activity = source as SignUpActivity
                val wasBusy = activity.isBusy
                activity.isBusy = !wasBusy
                val editText = target as TextInputEditText
                val layout = data as TextInputLayout
                if (!wasBusy) {
                    editText.inputType =
                        android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    layout.setEndIconDrawable(R.drawable.ic_lock_open)
                } else {
                    editText.inputType =
                        android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                    layout.setEndIconDrawable(R.drawable.ic_lock)
                }
                val editable = editText.text
                editText.setSelection(editable?.length ?: 0)
            }
        }
    }
}
