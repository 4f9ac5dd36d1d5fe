package com.dravatix

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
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

    private inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun colour(button: Button) = (button.background as ColorDrawable).color

    @Test
    fun termsGateProceedToSignUp() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.textViewSignUp).performClick()
        val eula = next<EULAActivity>(main)
        val box = eula.findViewById<CheckBox>(R.id.acceptCheckbox)
        val proceed = eula.findViewById<Button>(R.id.proceedButton)
        val grey = eula.getColor(android.R.color.darker_gray)
        assertFalse(proceed.isEnabled)
        assertEquals(grey, colour(proceed))
        proceed.performClick()
        assertEquals("Please accept the terms to proceed.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(eula).nextStartedActivity)

        box.performClick()
        assertTrue(proceed.isEnabled)
        assertEquals(eula.getColor(android.R.color.holo_blue_dark), colour(proceed))
        box.performClick()
        assertFalse(proceed.isEnabled)
        assertEquals(grey, colour(proceed))

        box.performClick()
        proceed.performClick()
        next<SignUpActivity>(eula)
    }

    private fun fill(activity: SignUpActivity, email: String, username: String, password: String) {
        activity.findViewById<TextInputEditText>(R.id.etEmailSignUp).setText(email)
        activity.findViewById<TextInputEditText>(R.id.etUsernameSignUp).setText(username)
        activity.findViewById<TextInputEditText>(R.id.etPasswordSignUp).setText(password)
        activity.findViewById<Button>(R.id.btnSignUp).performClick()
    }

    @Test
    fun newUserSignsUpWithAPictureThenLogsIn() {
        val empty = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        empty.tvTermsPolicy.performClick()
        assertEquals("https://terms.example/terms-of-service.html", shadowOf(empty).nextStartedActivity.dataString)
        fill(empty, "zoe@example.com", "zoe", "")
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(empty.getString(R.string.error_sign_up_failed), shadowOf(dialog).message.toString())
        assertFalse(empty.isFinishing)

        register("taken@example.com", "taken", "Secret#1")
        val taken = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        fill(taken, "zoe@example.com", "taken", "Secret#1")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Unknown error occurred. Please try again.", ShadowToast.getTextOfLatestToast())
        assertFalse(taken.isFinishing)
        val login = json(post("/icebreaker/ios/login.php", "email" to "zoe@example.com", "password" to "Secret#1"))
        assertEquals("User not found", login.getString("message"))

        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        activity.findViewById<FloatingActionButton>(R.id.fabSignUp).performClick()
        pickPhoto(activity, "1")
        assertEquals(20, activity.selectedImage!!.width)

        activity.findViewById<TextInputEditText>(R.id.etPasswordSignUp).setText("Secret1")
        assertEquals("Medium", activity.textViewPasswordStrengthIndicator.text.toString())
        fill(activity, "zoe@example.com", "zoe", "Secret#1")
        assertEquals("Strong", activity.textViewPasswordStrengthIndicator.text.toString())
        waitFor { activity.isFinishing }
        val prefs = activity.getSharedPreferences("UserProfile", Activity.MODE_PRIVATE)
        assertEquals("zoe", prefs.getString("username", null))
        val image = URL(backend.baseUrl() + "/icebreaker/img/zoe").openConnection() as HttpURLConnection
        assertEquals(200, image.responseCode)

        val main = next<MainActivity>(activity)
        main.findViewById<TextInputEditText>(R.id.editTextEmail).setText("zoe@example.com")
        main.findViewById<TextInputEditText>(R.id.editTextPassword).setText("Secret#1")
        main.findViewById<Button>(R.id.buttonLogin).performClick()
        waitFor { main.isFinishing }
        assertEquals(NavHome::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    private fun resetScreen(): ForgotPasswordReset {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.textViewForgotPassword).performClick()
        return next(main)
    }

    private fun replies() = ShadowLog.getLogsForTag("ForgotPasswordReset").map { it.msg }

    @Test
    fun forgotPasswordSendsTheResetForKnownAndUnknownEmails() {
        register("amy@example.com", "amy", "Secret#1")
        val sent = "Recovery email sent. Check your inbox and junk folders. It takes about one minute to arrive."

        val invalid = resetScreen()
        val field = invalid.emailEditText
        val send = invalid.sendButton
        field.text!!.append("amy @example.com")
        assertEquals("", field.text.toString())
        field.setText("amy@")
        assertFalse(send.isEnabled)
        send.performClick()
        val dialog = ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Please enter a valid email address.",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(invalid.isFinishing)

        val known = resetScreen()
        known.emailEditText.setText("amy@example.com")
        assertTrue(known.sendButton.isEnabled)
        known.sendButton.performClick()
        assertEquals(sent, ShadowToast.getTextOfLatestToast())
        next<MainActivity>(known)
        assertTrue(known.isFinishing)
        waitFor { replies().any { "Recovery email sent" in it } }
        assertEquals("amy@example.com", backend.outbox().single { it["kind"] == "reset" }["email"])

        val unknown = resetScreen()
        unknown.emailEditText.setText("nobody@example.com")
        unknown.sendButton.performClick()
        assertEquals(sent, ShadowToast.getTextOfLatestToast())
        assertTrue(unknown.isFinishing)
        waitFor { replies().any { "Email not found" in it } }
        assertEquals(1, backend.outbox().count { it["kind"] == "reset" })
    }
}
