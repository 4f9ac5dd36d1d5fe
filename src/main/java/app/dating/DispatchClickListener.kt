/*
 * One click listener serves many screens: kind picks the action, and target is cast to the type
 * that action needs, so a wrong pairing throws ClassCastException at click time. Most kinds just
 * go back or close a screen. Kind 1 posts a password-recovery email request and leaves the screen,
 * and kinds 7 to 9 drive text field end icons. Any kind outside 0 to 9 toggles the visible
 * selector of a MaterialCalendar.
 */
package app.dating

import android.content.DialogInterface
import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.network.ForgotPasswordListener
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import com.google.android.material.datepicker.MaterialCalendar
import com.dravatix.BlockedUsersActivity
import com.dravatix.EULAActivity
import com.dravatix.ForgotPasswordReset
import com.dravatix.MainActivity
import com.dravatix.PreviewFragment
import com.dravatix.UserDetailChatroomActivity
import com.dravatix.UserProfileDetailActivity
import com.dravatix.UserProfileDetailMapActivity
import org.json.JSONObject

class DispatchClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> (target as BlockedUsersActivity).goBack()
            1 -> {
                // Kind 1: the trimmed email must match Android's EMAIL_ADDRESS pattern, or a
                // dialog asks again and nothing is sent.
                val reset = target as ForgotPasswordReset
                val emailText = reset.emailEditText.text.toString().trim()
                val emailPattern = Patterns.EMAIL_ADDRESS

                if (!emailPattern.matcher(emailText).matches()) {
                    AlertDialog.Builder(reset)
                        .setTitle("Notification")
                        .setMessage("Please enter a valid email address.")
                        .setPositiveButton("OK", null as DialogInterface.OnClickListener?)
                        .show()
                } else {
                    if (!emailPattern.matcher(emailText).matches()) {
                        Toast.makeText(
                            reset,
                            "Please enter a valid email address.",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val jSONObject = JSONObject()
                        jSONObject.put("email", emailText)
                        val requestBody = jSONObject.toString()
                        val requestQueue = Volley.newRequestQueue(reset)
                        val request = ServerRequest(requestBody, ForgotPasswordListener(9), ForgotPasswordListener(10))
                        // Timeout 5000 ms, zero retries and backoff 1.0, so a slow server fails
                        // after a single try.
                        request.setRetryPolicy(DefaultRetryPolicy(5000, 0, 1.0f))
                        requestQueue.add(request)
                    }
                    // This does not wait for the reply. Success and failure go to the two
                    // ForgotPasswordListener instances.
                    reset.sendButton.isEnabled = false
                    Toast.makeText(
                        reset,
                        "Recovery email sent. Check your inbox and junk folders. It takes about one minute to arrive.",
                        Toast.LENGTH_LONG
                    ).show()
                    // The app returns to MainActivity and this screen is finished, so Back does
                    // not reopen the reset form.
                    Intent(
                        reset,
                        MainActivity::class.java
                    ).also {
                        reset.startActivity(it)
                        reset.finish()
                    }
                }
            }
            2 -> {
                val main = target as MainActivity
                Intent(main, EULAActivity::class.java).also { main.startActivity(it) }
            }
            3 -> {
                val fragment = target as PreviewFragment
                // Leaves the preview by popping the parent fragment manager's back stack.
                fragment.parentFragmentManager.popBackStack()
            }
            4 -> (target as UserDetailChatroomActivity).onBackPressed()
            5 -> (target as UserProfileDetailActivity).finish()
            6 -> (target as UserProfileDetailMapActivity).finish()
            7 -> {
                val clearTextDelegate = target as ClearTextEndIconDelegate
                val editText = clearTextDelegate.editText
                // With no attached field there is nothing to clear, so the icon state is left as
                // it is.
                if (editText != null) {
                    editText.text?.clear()
                    clearTextDelegate.refreshIconState()
                }
            }
            8 -> (target as DropdownMenuEndIconDelegate).showHideDropdown()
            9 -> {
                val passwordDelegate = target as PasswordToggleEndIconDelegate
                val editText = passwordDelegate.editText
                if (editText != null) {
                    // Swapping the transformation method can move the cursor, so its end is saved
                    // first and put back afterwards.
                    val selectionEnd = editText.selectionEnd
                    val currentEditText = passwordDelegate.editText
                    // A field that is not masked becomes masked, and a masked one shows plain
                    // text.
                    if (currentEditText == null || currentEditText.transformationMethod !is PasswordTransformationMethod) {
                        passwordDelegate.editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    } else {
                        passwordDelegate.editText.transformationMethod = null as PasswordTransformationMethod?
                    }
                    // selectionEnd is -1 when there is no selection, a value setSelection would
                    // reject.
                    if (selectionEnd >= 0) {
                        passwordDelegate.editText.setSelection(selectionEnd)
                    }
                    // Refreshes the end icon so it matches the new masked state.
                    passwordDelegate.refreshIconState()
                }
            }
            else -> (target as MaterialCalendar<*>).toggleVisibleSelector()
        }
    }
}
