/*
 * Sets up the app's Robolectric tests: one BackendStub runs per test class, and its base URL is
 * placed in the "dravatix.server" system property before any test starts. Tests add data by
 * posting forms straight to the backend as other users would. They choose the current user by
 * writing the "UserProfile" preferences, then drive activities and pump the main looper with
 * waitFor until the network replies have been handled. The login and home helpers chain these
 * steps, and pickPhoto answers a pending image picker with a generated PNG.
 */
package com.dravatix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import backendstub.BackendStub
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Starts the stand-in backend for a test class and points the app's serverLink() at it. */
abstract class BackendTest {
    companion object {
        /**
         * Shared by every test in the class; reading it before startBackend has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var backend: BackendStub

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = BackendStub.start()
            // Set only after the server has started, so the URL it names already accepts
            // connections.
            System.setProperty("dravatix.server", backend.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() {
            backend.stop()
            // Cleared after stopping, so code run later never reads the URL of a stopped server;
            // the next class sets its own.
            System.clearProperty("dravatix.server")
        }
    }

    /**
     * The Robolectric application, whose preferences are the same ones the activities under test
     * read and write.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper until [done] holds: Volley and Glide replies arrive on it. */
    fun waitFor(done: () -> Boolean) {
        // The budget is ten seconds of wall-clock time; the condition is checked before each
        // round, so one that already holds returns without idling the looper.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // Fails the test with IllegalStateException("timed out") once the budget is spent.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets HTTP work on background threads move on before the next idle.
            Thread.sleep(20)
        }
    }

    /** Posts a form to the stand-in as another user's app would, and returns the reply. */
    fun post(path: String, vararg params: Pair<String, String>): String {
        val connection = URL(backend.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // Only values are URL-encoded, not keys: ("bio" to "a b&c") gives "bio=a+b%26c".
        val body = params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        // A reply with an error status makes inputStream throw IOException, which fails the test.
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    /** Registers a user on the stand-in. */
    fun register(email: String, username: String, password: String) {
        // The image path follows the username, so "ann" registers with "ann.jpg"; the reply is
        // ignored.
        post("/icebreaker/ios/insert_new_user.php", "email" to email, "username" to username,
            "password" to password, "image_path" to "$username.jpg")
    }

    fun json(text: String) = JSONObject(text)

    /** The user as the app stores them once logged in. */
    fun loggedIn(username: String, email: String = "$username@example.com") {
        context.getSharedPreferences("UserProfile", Context.MODE_PRIVATE).edit()
            .putString("username", username).putString("email", email).commit()
    }

    /** Fills the login screen and presses Log in; returns the screen. */
    fun logIn(email: String, password: String, remember: Boolean = false): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TextInputEditText>(R.id.editTextEmail).setText(email)
        activity.findViewById<TextInputEditText>(R.id.editTextPassword).setText(password)
        activity.findViewById<CheckBox>(R.id.checkBoxRememberMe).isChecked = remember
        // The click only starts the login request; callers must waitFor its outcome.
        activity.findViewById<Button>(R.id.buttonLogin).performClick()
        return activity
    }

    /** Logs [username] in through the login screen and opens the home screen it starts once the profile has loaded. */
    fun homeAfterLogin(email: String, username: String): NavHome {
        val login = logIn(email, "Secret#1")
        // The login screen finishing marks a successful login.
        waitFor { login.isFinishing }
        val prefs = login.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        // Waits both for the stored username to match and for the image URL to be stored.
        waitFor { prefs.getString("username", null) == username && prefs.contains("profileImageURL") }
        // nextStartedActivity consumes the intent the login screen started, and NavHome is built
        // from it so it gets the same extras.
        return Robolectric.buildActivity(NavHome::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    /** NavHome of the logged-in user (whose e-mail the login sets): startup ends on the Profile tab once the profile has loaded; then [tab] is picked. */
    fun homeOn(tab: Int): NavHome {
        // An absent stored e-mail yields "", so the !! does not fire on a missing key.
        session.CurrentUser.email = context.getSharedPreferences("UserProfile", Context.MODE_PRIVATE).getString("email", "")!!
        val home = Robolectric.buildActivity(NavHome::class.java).setup().get()
        // Waiting first means startup's own switch to the Profile tab cannot replace the chosen
        // tab afterwards.
        waitFor { home.bottomNavigationView.selectedItemId == R.id.profileFragment }
        home.bottomNavigationView.selectedItemId = tab
        // Idles so work queued by the tab change runs before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    /** Answers the picker [activity] started last with a PNG at content://photos.test/[name]; returns the picker's intent. */
    fun pickPhoto(activity: Activity, name: String, width: Int = 20, height: Int = 10): Intent {
        // Consumes the last started-for-result intent; if the activity started no picker this is
        // null, and reading picker.intent throws.
        val picker = shadowOf(activity).nextStartedActivityForResult
        val png = ByteArrayOutputStream().also {
            // A width×height ARGB bitmap, 20×10 by default; PNG is lossless, so the quality
            // argument has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val photo = Uri.parse("content://photos.test/$name")
        // The supplier hands out a new stream for each open, so the app can read the photo more
        // than once.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(png) }
        // Delivers RESULT_OK with the photo URI as data, as the picker would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        return picker.intent
    }
}
