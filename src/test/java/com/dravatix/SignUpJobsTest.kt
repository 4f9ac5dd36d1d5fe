/*
 * Drives the sign-up and password-reset screens under Robolectric against the backend field
 * inherited from BackendTest, checking toasts, dialogs, field errors and what the backend records.
 * One test walks from the main screen through the terms screen to sign-up. One runs a whole
 * sign-up with the mailed code and a later login, then the cancel, restart, taken-username and
 * lock-out cases. One sends resets for an invalid, a known and an unknown e-mail. Screens are
 * chained with next, so each step needs the tap that starts the following activity; background
 * work is awaited with waitFor.
 */
package com.dravatix

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Issues 9 and 10: accept the terms, sign up, forgot password. */
@RunWith(RobolectricTestRunner::class)
class SignUpJobsTest : BackendTest() {

    /**
     * Takes the next intent that the from activity started and fails unless it targets T. It then
     * builds and sets up T with that same intent, so T sees its extras. Each call consumes one
     * started intent, so calls must follow the order in which activities were started.
     */
    private inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * Reads the button's plain background colour. It throws ClassCastException unless the screen
     * gives the button a ColorDrawable background.
     */
    private fun colour(button: Button) = (button.background as ColorDrawable).color

    @Test
    fun termsGateProceedToSignUp() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.textViewSignUp).performClick()
        val eula = next<EULAActivity>(main)
        val box = eula.findViewById<CheckBox>(R.id.acceptCheckbox)
        val proceed = eula.findViewById<Button>(R.id.proceedButton)
        val grey = eula.getColor(android.R.color.darker_gray)
        // Before the box is checked, the button is enabled and only grey. A tap must therefore be
        // refused by the toast, and no activity may be started.
        assertTrue(proceed.isEnabled)
        assertEquals(grey, colour(proceed))
        proceed.performClick()
        assertEquals("Please accept the terms to proceed.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(eula).nextStartedActivity)

        // Checking the box turns the button blue. Unchecking it afterwards disables the button, so
        // the first unchecked state (enabled, grey) differs from a later one (disabled, grey).
        box.performClick()
        assertTrue(proceed.isEnabled)
        assertEquals(eula.getColor(android.R.color.holo_blue_dark), colour(proceed))
        box.performClick()
        assertFalse(proceed.isEnabled)
        assertEquals(grey, colour(proceed))

        // The box must be checked again before the tap, because proceed is disabled at this point.
        box.performClick()
        proceed.performClick()
        next<SignUpActivity>(eula)
    }

    /**
     * Every call is a full submit attempt: the three fields are set and Sign Up is tapped. The
     * caller then checks the toast, a field error or the outbox to see whether the attempt got
     * through.
     */
    private fun fill(activity: SignUpActivity, email: String, username: String, password: String) {
        activity.findViewById<TextInputEditText>(R.id.etEmailSignUp).setText(email)
        activity.findViewById<TextInputEditText>(R.id.etUsernameSignUp).setText(username)
        activity.findViewById<TextInputEditText>(R.id.etPasswordSignUp).setText(password)
        activity.findViewById<Button>(R.id.btnSignUp).performClick()
    }

    /**
     * Returns the mailed codes in outbox order. The list grows by one for each mail, a resend
     * included, so callers compare sizes or take last() for the newest.
     */
    private fun codes() = backend.outbox().filter { it["kind"] == "otp" }.map { it["code"]!! }

    /** Opens sign-up with a picked picture and taps Sign Up; returns once the code is mailed. */
    private fun mailed(email: String, username: String): SignUpActivity {
        // Counts the codes first, so the wait below ends only on a new code and not on one left by
        // an earlier sign-up in the same test.
        val sent = codes().size
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        // A picture must be picked before the submit. Without one, Sign Up only toasts for the
        // picture and nothing is mailed, as the main test shows.
        activity.findViewById<FloatingActionButton>(R.id.fabSignUp).performClick()
        pickPhoto(activity, username)
        fill(activity, email, username, "Secret#1")
        waitFor { codes().size > sent }
        return activity
    }

    /** Types [code] into the code dialog and taps OK. */
    private fun enter(code: String) {
        // Takes the newest dialog of any kind, so it only works while the code dialog is the
        // latest one shown.
        val dialog = ShadowAlertDialog.getLatestDialog()
        dialog.findViewById<TextInputEditText>(R.id.etDialogInput).setText(code)
        dialog.findViewById<Button>(R.id.btnDialogOk).performClick()
    }

    /**
     * Gives null when no AlertDialog has been shown yet or the newest one has no title. Callers
     * use it to wait for the Success or Error result dialog.
     */
    private fun latestTitle() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title?.toString() }

    @Test
    fun newUserSignsUpWithAPictureThenLogsIn() {
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        activity.tvTermsPolicy.performClick()
        // This browser intent is consumed here, so the later next call finds the MainActivity
        // intent and not this one.
        assertEquals("https://terms.example/terms-of-service.html", shadowOf(activity).nextStartedActivity.dataString)
        val email = activity.findViewById<TextInputEditText>(R.id.etEmailSignUp)
        val password = activity.findViewById<TextInputEditText>(R.id.etPasswordSignUp)
        fill(activity, "zoe@example.com", "zoe", "Secret#1")
        // No picture has been picked yet, so this first submit is refused before any field is
        // checked.
        assertEquals("Please select a profile picture", ShadowToast.getTextOfLatestToast())
        activity.findViewById<FloatingActionButton>(R.id.fabSignUp).performClick()
        pickPhoto(activity, "1")
        // The picked picture is decoded into selectedImage, which is 20 pixels wide here.
        assertEquals(20, activity.selectedImage!!.width)

        // a bad e-mail or a weak password is refused with its field error and nothing is sent
        email.setText("zoe@")
        email.requestFocus()
        // Moving focus away from the e-mail field runs its check when it loses focus, which toasts
        // for the malformed address.
        password.requestFocus()
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast())
        fill(activity, "zoe@", "zoe", "Secret#1")
        assertEquals("Invalid email format", email.error.toString())
        // Seven characters with letters and a digit but no special character rate Medium, and
        // submitting them is refused. Adding # in the next submit rates Strong.
        password.setText("Secret1")
        assertEquals("Medium", activity.textViewPasswordStrengthIndicator.text.toString())
        fill(activity, "zoe@example.com", "zoe", "Secret1")
        assertEquals("Password must contain at least one special character", password.error.toString())
        // Neither refused submit made the backend mail a code.
        assertTrue(codes().isEmpty())

        // a six-digit code is mailed, not shown; a wrong code counts an attempt; resend waits a minute
        fill(activity, "zoe@example.com", "zoe", "Secret#1")
        assertEquals("Strong", activity.textViewPasswordStrengthIndicator.text.toString())
        // Exactly one code is mailed for this submit.
        waitFor { codes().size == 1 }
        assertTrue(codes()[0].matches(Regex("\\d{6}")))
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // The code dialog carries no message, so the code never appears on screen.
        assertTrue(shadowOf(dialog).message.isNullOrEmpty())
        // The form stays disabled while the code dialog is open. It is enabled again after
        // verification or cancel.
        assertFalse(email.isEnabled)
        // Appending a digit makes a seven-digit wrong code. This is counted as attempt 1 and
        // leaves the dialog open.
        enter(codes()[0] + "0")
        assertEquals("Invalid OTP. Attempt 1/3", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        val resend = dialog.findViewById<TextView>(R.id.tvDialogResend)
        // The first resend is confirmed only after the background mail, hence the wait. A second
        // tap inside the waiting time gets a countdown toast instead.
        resend.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "OTP Resent" }
        resend.performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait "))
        // The resend mails the same code again, so the first code still verifies.
        assertEquals(codes()[0], codes()[1])

        // the right code stores the user, their geo row, Bluetooth UUID and picture, then back to log in
        enter(codes()[0])
        assertEquals("OTP Verified", ShadowToast.getTextOfLatestToast())
        assertTrue(email.isEnabled)
        // Storing the user runs in the background. The positive button of the Success dialog
        // finishes sign-up and starts MainActivity.
        waitFor { latestTitle() == "Success" }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        val main = next<MainActivity>(activity)
        // Polls the image route for the username until the uploaded picture is served, which shows
        // that the upload has finished.
        waitFor { (URL(backend.baseUrl() + "/icebreaker/img/zoe").openConnection() as HttpURLConnection).responseCode == 200 }
        main.findViewById<TextInputEditText>(R.id.editTextEmail).setText("zoe@example.com")
        main.findViewById<TextInputEditText>(R.id.editTextPassword).setText("Secret#1")
        main.findViewById<Button>(R.id.buttonLogin).performClick()
        waitFor { main.isFinishing }
        // A successful login finishes MainActivity and starts NavHome.
        assertEquals(NavHome::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        val uuid = json(post("/icebreaker/ios/fetch_bluetooth_uuid.php", "email" to "zoe@example.com")).getString("uuid")
        assertTrue(uuid.startsWith("07041776-"))
        assertTrue(post("/icebreaker/ios/fetch_user_locations.php").contains("\"email\":\"zoe@example.com\""))

        // Cancel in the code dialog gives the form back; a picture no longer readable after a restart is dropped
        val cancelled = mailed("cy@example.com", "cy")
        ShadowAlertDialog.getLatestDialog().findViewById<TextView>(R.id.tvDialogCancel).performClick()
        assertTrue(cancelled.findViewById<Button>(R.id.btnSignUp).isEnabled && cancelled.findViewById<View>(R.id.etEmailSignUp).isEnabled)
        // On a restart, a saved picture URI that no longer resolves leaves selectedImage null, and
        // setup does not fail.
        assertNull(Robolectric.buildActivity(SignUpActivity::class.java).setup(Bundle().apply { putString("selectedImageUri", "content://photos.test/gone") }).get().selectedImage)

        // a taken username is refused after the code; four wrong codes end the attempt
        mailed("zed@example.com", "zoe")
        // A new e-mail with a taken username passes the code step. It fails only when the user is
        // stored, and the server's reply is shown in the Error dialog.
        enter(codes().last())
        waitFor { latestTitle() == "Error" }
        assertEquals("User already exists in the database.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        val locked = mailed("amy@example.com", "amy")
        // Four wrong entries in a row end the attempt: the toast is shown and the activity
        // finishes.
        repeat(4) { enter("wrong") }
        assertEquals("Too many failed attempts. Please try again later.", ShadowToast.getTextOfLatestToast())
        assertTrue(locked.isFinishing)
    }

    /**
     * Builds a fresh main screen for each call and follows its forgot-password link, so every case
     * starts with an empty reset form.
     */
    private fun resetScreen(): ForgotPasswordReset {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.textViewForgotPassword).performClick()
        return next(main)
    }

    /**
     * The reset screen logs the server's reply under its class tag. The test waits on these lines
     * because the screen closes before the reply arrives.
     */
    private fun replies() = ShadowLog.getLogsForTag("ForgotPasswordReset").map { it.msg }

    @Test
    fun forgotPasswordSendsTheResetForKnownAndUnknownEmails() {
        // Registers an account first, so the known case has an address to match.
        register("amy@example.com", "amy", "Secret#1")
        val sent = "Recovery email sent. Check your inbox and junk folders. It takes about one minute to arrive."

        val invalid = resetScreen()
        val field = invalid.emailEditText
        val send = invalid.sendButton
        // Send starts enabled on an empty field. The tap is refused with an error dialog, and the
        // screen stays open.
        assertTrue(send.isEnabled)
        send.performClick()
        val dialog = ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Please enter a valid email address.",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(invalid.isFinishing)
        field.text!!.append("amy @example.com")
        // The appended text with a space is rejected as a whole, so the field stays empty.
        assertEquals("", field.text.toString())
        field.setText("amy@")
        // A malformed address disables Send.
        assertFalse(send.isEnabled)

        val known = resetScreen()
        known.emailEditText.setText("amy@example.com")
        assertTrue(known.sendButton.isEnabled)
        known.sendButton.performClick()
        // Known and unknown addresses get the same toast, and both return to MainActivity at once.
        assertEquals(sent, ShadowToast.getTextOfLatestToast())
        next<MainActivity>(known)
        assertTrue(known.isFinishing)
        waitFor { replies().any { "Recovery email sent" in it } }
        // Exactly one reset mail is recorded, for the known address.
        assertEquals("amy@example.com", backend.outbox().single { it["kind"] == "reset" }["email"])

        val unknown = resetScreen()
        unknown.emailEditText.setText("nobody@example.com")
        unknown.sendButton.performClick()
        assertEquals(sent, ShadowToast.getTextOfLatestToast())
        assertTrue(unknown.isFinishing)
        // The unknown address gets the not-found reply, seen only in the log.
        waitFor { replies().any { "Email not found" in it } }
        // The count is still one, so no second reset mail went out.
        assertEquals(1, backend.outbox().count { it["kind"] == "reset" })
    }
}
