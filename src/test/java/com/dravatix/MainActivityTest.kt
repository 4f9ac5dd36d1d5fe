/*
 * Drives the login screen through the inherited BackendTest helpers. A registered user logs in,
 * the screen finishes and starts NavHome, and the username lands in the UserProfile preferences. A
 * second build of MainActivity then checks the remember-me prefill, the action-bar title and the
 * password visibility toggle. The other tests cover a server rejection shown in a dialog, and
 * local validation that stops empty input before any request.
 */
package com.dravatix

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.Button
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : BackendTest() {

    @Test
    fun registeredUserLogsInAndHomeOpensWithTheUsernameStored() {
        register("ann@example.com", "ann", "Secret#1")
        val activity = logIn("ann@example.com", "Secret#1", remember = true)
        // The login reply arrives asynchronously, so the test polls until the activity finishes
        // instead of asserting right after the click.
        waitFor { activity.isFinishing }
        assertEquals(NavHome::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val profile = activity.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        // The username can still be unwritten when the activity finishes, so it is polled rather
        // than read once.
        waitFor { profile.getString("username", null) == "ann" }

        // remember-me fills the form on the next start
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("ann@example.com", again.findViewById<TextInputEditText>(R.id.editTextEmail).text.toString())
        // the title bar reads the app's name, not the class name
        assertEquals("Dravatix", again.supportActionBar!!.title.toString())
        // the lock icon shows the password as plain text
        again.findViewById<View>(R.id.textInputLayoutPassword).findViewById<View>(com.google.android.material.R.id.text_input_end_icon)
            .performClick()
        // After the toggle click, the password field's input type is plain text with the
        // visible-password variation instead of a masked variation.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            again.findViewById<TextInputEditText>(R.id.editTextPassword).inputType)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        register("bob@example.com", "bob", "Secret#1")
        val activity = logIn("bob@example.com", "wrong")
        waitFor { ShadowAlertDialog.getLatestDialog() != null }
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("Error: Incorrect password", shadowOf(dialog).message.toString())
        // The login button is enabled again after the failure, so the user can retry.
        assertEquals(true, activity.findViewById<Button>(R.id.buttonLogin).isEnabled)
    }

    @Test
    fun emptyFieldSendsNothing() {
        val activity = logIn("", "")
        // The toast is asserted without waiting because validation runs before any network call.
        // For the same reason, no next activity or dialog may appear.
        assertEquals("Please enter both email and password", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowAlertDialog.getLatestDialog())
    }
}
