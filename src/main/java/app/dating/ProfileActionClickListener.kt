/*
 * Routes taps on the profile-edit screen to one of six actions chosen by mode: confirming account
 * deletion, launching the image picker, validating and saving profile fields, checking and
 * submitting a new password, or opening the abuse-report or blocked-users screens. The save and
 * password actions give press feedback by tinting their button; they capture the original tint and
 * text color first and post ButtonColorResetRunnable to restore them 300 ms later. Both network
 * actions read field values from the fragment at click time and queue requests through
 * ContextHelper's request queue, leaving reply handling to the dispatchers passed in.
 */
package app.dating

import com.dravatix.R
import app.work.ActionLambda
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import app.callbacks.ResultDispatcher
import com.dravatix.AbuseReportActivity
import com.dravatix.BlockedUsersActivity
import java.util.regex.Pattern
import app.work2.ContextHelper
import androidx.core.content.ContextCompat

class ProfileActionClickListener(
    val owner: ProfileEditFragment,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val fragment = owner
                // Mode 0 only shows a confirmation dialog; nothing further happens here until one
                // of its buttons is pressed.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("Delete Account?")
                    .setMessage("Are you sure you want to delete your account? This action cannot be undone.")
                    .setPositiveButton("Yes", GenericClickListener(fragment, 5))
                    .setNegativeButton("Cancel", DialogButtonListener(5))
                    .create()
                    .show()
            }
            1 -> {
                val fragment = owner
                // Mode 1 asks for an image from external media through the fragment's
                // imagePickerLauncher, so the result comes back to that launcher's callback.
                fragment.imagePickerLauncher.launch(Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ))
            }
            2 -> {
                val fragment = owner
                // These are saved before the pressed tint is applied, so the delayed reset can put
                // them back.
                val originalTint = fragment.btnSaveProfile.backgroundTintList
                val originalTextColor = fragment.btnSaveProfile.currentTextColor
                fragment.btnSaveProfile.backgroundTintList = ContextCompat.getColorStateList(
                    fragment.requireContext(),
                    R.color.button_pressed_tint
                )
                fragment.btnSaveProfile.setTextColor(fragment.requireContext().getColor(android.R.color.white))
                val status = fragment.statusSpinner.selectedItem?.toString()?.trim() ?: ""
                var instagram = fragment.instagramEditText.text.toString().trim()
                if (instagram.isNotEmpty() && !instagram.contains("instagram.com", false)) {
                    instagram = "https://instagram.com/$instagram"
                }
                var linkedin = fragment.linkedinEditText.text.toString().trim()
                if (linkedin.isNotEmpty() && !linkedin.contains("linkedin.com", false)) {
                    linkedin = "https://www.linkedin.com/in/$linkedin"
                }
                val context = fragment.requireContext()
                val instagramPattern = Pattern.compile("^(https?://)?(www\\.)?instagram\\.com/[A-Za-z0-9._%-]+/?$")
                // An empty field counts as valid and is sent as an empty string; otherwise the
                // whole link must match, with an optional scheme and www, one handle segment and
                // an optional trailing slash.
                val isInstagramValid = if (instagram.isEmpty()) true else instagramPattern.matcher(instagram).matches()
                val instagramError = if (!isInstagramValid) "Please enter a valid Instagram link." else null
                val linkedinPattern = Pattern.compile("^(https?://)?(www\\.)?linkedin\\.com/in/[A-Za-z0-9._%-]+/?$")
                val isLinkedinValid = if (linkedin.isEmpty()) true else linkedinPattern.matcher(linkedin).matches()
                val linkedinError = if (!isLinkedinValid) "Please enter a valid LinkedIn link." else null
                // Instagram is checked first, so when both links are invalid only its toast shows;
                // either failure skips the request but still resets the button.
                if (!isInstagramValid) {
                    ProfileEditFragment.showToast(context, instagramError ?: "Invalid Instagram Link")
                    fragment.btnSaveProfile.postDelayed(ButtonColorResetRunnable(fragment, originalTint, originalTextColor, 1), 300L)
                } else if (!isLinkedinValid) {
                    ProfileEditFragment.showToast(context, linkedinError ?: "Invalid LinkedIn Link")
                    fragment.btnSaveProfile.postDelayed(ButtonColorResetRunnable(fragment, originalTint, originalTextColor, 1), 300L)
                } else {
                    // Only input that passes both checks reaches the request, which carries
                    // logTag, the trimmed spinner status and both normalized links.
                    val saveCallback = SaveProfileCallback(fragment, status, instagram, linkedin, context)
                    val errorAction = ActionLambda(fragment, context)
                    ContextHelper.getRequestQueue(context).add(
                        UserRequest(
                            fragment.logTag,
                            status,
                            instagram,
                            linkedin,
                            ResultDispatcher(
                                saveCallback,
                                23
                            ),
                            ResultDispatcher(
                                errorAction,
                                24
                            )
                        )
                    )
                    // Restore the button's original look after the press feedback
                    fragment.btnSaveProfile.postDelayed(
                        ButtonColorResetRunnable(
                            fragment,
                            originalTint,
                            originalTextColor,
                            1
                        ),
                        300L
                    )
                }
            }
            3 -> {
                val fragment = owner
                val originalTint = fragment.changePasswordButton.backgroundTintList
                val originalTextColor = fragment.changePasswordButton.currentTextColor
                fragment.changePasswordButton.backgroundTintList = ContextCompat.getColorStateList(
                    fragment.requireContext(),
                    R.color.button_pressed_tint
                )
                fragment.changePasswordButton.setTextColor(fragment.requireContext().getColor(android.R.color.white))
                // Mode 3 schedules the button reset before any check, so the 300 ms restore
                // happens whether the password is rejected, warned about or submitted.
                fragment.changePasswordButton.postDelayed(
                    ButtonColorResetRunnable(
                        fragment,
                        originalTint,
                        originalTextColor,
                        0
                    ),
                    300L
                )
                // Surrounding whitespace is trimmed, so a password of only spaces counts as empty
                // and gets the toast.
                val password = fragment.newPasswordEditText.text.toString().trim()
                if (password.isEmpty()) {
                    ProfileEditFragment.showToast(fragment.requireContext(), "Password cannot be empty")
                } else {
                    val strength = ProfileEditFragment.calculatePasswordStrength(password)
                    // Maps the strength score to a label and a color: 0 or 1 is weak, 2 moderate,
                    // 3 or 4 strong, and any other value shows Unknown Strength in black.
                    val pair = when (strength) {
                        0, 1 -> Pair(
                            "Weak Password",
                            fragment.requireContext().getColor(R.color.password_weak)
                        )
                        2 -> Pair(
                            "Moderate Password",
                            fragment.requireContext().getColor(R.color.password_moderate)
                        )
                        3, 4 -> Pair(
                            "Strong Password",
                            fragment.requireContext().getColor(R.color.password_strong)
                        )
                        else -> Pair(
                            "Unknown Strength",
                            fragment.requireContext().getColor(android.R.color.black)
                        )
                    }
                    fragment.passwordStrengthTextView.text = pair.first
                    fragment.passwordStrengthTextView.setTextColor(pair.second)
                    // A score below 3 shows the recommendation dialog and sends nothing, so a
                    // score of 2 is labeled moderate yet still held back; 3 and above goes on to
                    // the request.
                    if (strength < 3) {
                        val builder = AlertDialog.Builder(fragment.requireContext())
                        builder.setTitle("Weak Password")
                        builder.setMessage(
                            "Password recommendation:\n" +
                                    "• At least 8 characters\n" +
                                    "• At least 1 uppercase letter\n" +
                                    "• At least 1 number\n" +
                                    "• At least 1 special character (e.g. !@#\\$%)"
                        )
                        // A null listener leaves OK to simply dismiss the dialog.
                        builder.setPositiveButton(
                            "OK",
                            null as DialogInterface.OnClickListener?
                        )
                        builder.show()
                    } else {
                        // Submits logTag with the trimmed password; the reply reaches one of the
                        // two ProfileCallbackHandler instances through its dispatcher.
                        ContextHelper.getRequestQueue(fragment.requireContext()).add(
                            UserQueryRequest(
                                fragment.logTag,
                                password,
                                ResultDispatcher(
                                    ProfileCallbackHandler(fragment, 1),
                                    25
                                ),
                                ResultDispatcher(
                                    ProfileCallbackHandler(fragment, 2),
                                    26
                                ),
                                '\u0000'
                            )
                        )
                    }
                }
            }
            4 -> {
                val fragment = owner
                // Mode 4 and every other mode each open a separate screen with no extras.
                fragment.startActivity(Intent(fragment.requireContext(), AbuseReportActivity::class.java))
            }
            else -> {
                val fragment = owner
                fragment.startActivity(Intent(fragment.requireContext(), BlockedUsersActivity::class.java))
            }
        }
    }
}
