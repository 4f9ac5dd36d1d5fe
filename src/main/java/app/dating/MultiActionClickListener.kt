/*
 * One click listener whose kind value picks among four unrelated actions. The generic view, extra,
 * owner and callback fields are cast back to whatever types that action expects. Kind 0 saves a
 * picked age range on a DatingFragment, persists it and refetches profiles. Kind 1 checks an
 * entered OTP against a stored one for SignUpActivity and counts failures. Kinds 2 and above queue
 * a chat request for a shown UserProfile. The objects stored must match the types the chosen kind
 * casts to, or onClick throws ClassCastException.
 */
package app.dating

import com.dravatix.R
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.work.ActionLambda
import app.work2.ContextHelper
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.dravatix.DatingFragment
import com.dravatix.MainActivity
import com.dravatix.SignUpActivity
import com.dravatix.UserProfileDetailActivity
import com.dravatix.UserProfileDetailMapActivity

class MultiActionClickListener : View.OnClickListener {
  /**
   * Selects the onClick branch: 0 is the age range, 1 the OTP check, 2 the detail-screen chat
   * request, and any other value the map-screen chat request.
   */
  val kind: Int

  /**
   * The primary object for the branch: the min-age NumberPicker, the OTP input, or the activity
   * sending the chat request.
   */
  val view: KeyEvent.Callback

  /**
   * The max-age NumberPicker, the stored OTP string, or the sender username; a null username makes
   * the chat branches stop after their toast.
   */
  val extra: Any?

  val owner: Any?

  val callback: Any?

  constructor(
    view: KeyEvent.Callback,
    extra: Any?,
    owner: Any?,
    callback: KeyEvent.Callback,
    kind: Int
  ) {
    // In the generic form, callers must pass a kind that matches the runtime types of the other
    // arguments.
    this.kind = kind
    this.view = view
    this.extra = extra
    this.owner = owner
    this.callback = callback
  }

  constructor(
    otpInput: TextInputEditText,
    storedOtp: String,
    owner: SignUpActivity,
    function: Function1<Boolean, Unit>
  ) {
    // This form always sets kind 1, so it serves only OTP checks; function receives true on a
    // match and false once attempts run out.
    this.kind = 1
    this.view = otpInput
    this.extra = storedOtp
    this.owner = owner
    this.callback = function
  }

  override fun onClick(v: View) {
    when (kind) {
      0 -> {
        val fragment = owner as DatingFragment
        val dialog = callback as AlertDialog
        // Values are read from the pickers at click time, so the positions saved are the ones
        // showing when the button is pressed.
        val minAge = (view as NumberPicker).value
        val maxAge = (extra as NumberPicker).value
        fragment.minAge = minAge
        fragment.maxAge = maxAge

        // Save the updated age range in SharedPreferences
        val sharedPreferences = fragment.sharedPreferences
        // apply writes asynchronously, so the fetch below relies on the fragment fields set just
        // above rather than on the stored preferences.
        sharedPreferences.edit().putInt(fragment.minAgeKey, fragment.minAge).putInt(fragment.maxAgeKey, fragment.maxAge)
            .apply()

        // Clear current profiles and apply the new age filter
        fragment.pendingProfiles.clear()
        // Both lists are emptied before the adapter is notified, so no stale cards remain until
        // fetchProfilesByPreference refills them.
        fragment.profiles.clear()
        fragment.adapter.notifyDataSetChanged()

        // Fetch new profiles with the updated age range
        fragment.fetchProfilesByPreference(fragment.preference)
        // Close the dialog
        dialog.dismiss()
      }
      1 -> {
        var storedOtp = extra as String
        var activity = owner as SignUpActivity
        var cb = callback as Function1<Boolean, Unit>
        var otpInput = view as TextInputEditText
        // This is an exact string comparison, so input with extra spaces or a different length
        // counts as a failed attempt.
        if (otpInput.text.toString() == storedOtp) {
          Toast.makeText(activity, "OTP Verified", Toast.LENGTH_SHORT).show()

          activity.progressDialog?.dismiss()

          // The sign-up fields and buttons are re-enabled only after a match.
          activity.findViewById<TextInputEditText>(R.id.etEmailSignUp).isEnabled = true
          activity.findViewById<TextInputEditText>(R.id.etUsernameSignUp).isEnabled = true
          activity.findViewById<TextInputEditText>(R.id.etPasswordSignUp).isEnabled = true
          activity.findViewById<MaterialButton>(R.id.btnSignUp).isEnabled = true
          activity.findViewById<FloatingActionButton>(R.id.fabSignUp).isEnabled = true

          cb.invoke(true)

        } else {
          // The failure counter lives in dialogResult on the activity, so it persists across
          // clicks of this listener.
          val attempts = activity.dialogResult + 1
          activity.dialogResult = attempts
          val maxAttempts = activity.maxSelection
          // The check is strictly greater. For example, with maxSelection 3, failures 1 to 3 toast
          // "Attempt n/3" and the fourth failure exits.
          if (attempts > maxAttempts) {
            Toast.makeText(activity, "Too many failed attempts. Please try again later.", Toast.LENGTH_LONG)
                .show()
            cb.invoke(false)
            activity.progressDialog?.dismiss()
            // MainActivity is started and the sign-up activity is finished after the callback has
            // been told false.
            val intent = Intent(activity, MainActivity::class.java)
            activity.startActivity(intent)
            activity.finish()

          } else {
            Toast.makeText(
                activity,
                "Invalid OTP. Attempt $attempts/$maxAttempts",
                Toast.LENGTH_SHORT
            )
                .show()
          }
        } }
      2 -> {
        // view holds the detail activity itself, which serves as context for the toast, the error
        // handler and the request queue.
        var context = view as UserProfileDetailActivity
        Toast.makeText(context, "Chat session requested!", Toast.LENGTH_SHORT).show()
        // The toast appears before this null check, so a null username still shows "Chat session
        // requested!" but queues nothing.
        var username = extra as String?

        if (username != null) {
          val profile = owner as UserProfile
          val targetUsername = profile.username

          // Define the success listener
          val responseHandler = ResponseHandler(context, profile, callback as Button, username, 2)
          val errorHandler = ActionLambda(context, 7)

          // Create the request
          ContextHelper.newRequestQueue(context).add(UserQueryRequest(
              username,
              targetUsername,
              CallbackDispatcher(responseHandler, 7),
              CallbackDispatcher(errorHandler, 8), 15
          ))
        } }
      else -> {
        // This differs from the detail branch only in the activity type and the numeric codes
        // passed to the handlers and the request.
        var context = view as UserProfileDetailMapActivity
        Toast.makeText(context, "Chat session requested!", Toast.LENGTH_SHORT).show()
        var username = extra as String?

        if (username != null) {
          val profile = owner as UserProfile
          val targetUsername = profile.username

          // Define the success listener
          val responseHandler = ResponseHandler(context, profile, callback as Button, username, 3)
          val errorHandler = ActionLambda(context, 8)

          // Create the request
          ContextHelper.newRequestQueue(context).add(UserQueryRequest(
              username,
              targetUsername,
              CallbackDispatcher(responseHandler, 10),
              CallbackDispatcher(errorHandler, 11), 17
          ))
        } }
    }
  }
}
