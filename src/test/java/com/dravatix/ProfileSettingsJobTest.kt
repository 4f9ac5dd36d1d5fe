/*
 * Tests the Profile tab reached from NavHome after login. The first test seeds a status, links and
 * a dating profile through the API, then works through the tab: stored values, avatar pick and
 * upload, link validation and saving, password strength and change, dating off, the map-chat
 * switch, the two sub-screens and account deletion, checking each effect both in the UI and on the
 * server. The second test removes the stored avatar URL and the dating flag, then switches tabs
 * before the dating check replies, to prove the late reply does no harm. The helpers at the top
 * keep tab switches, confirmations and toast waits uniform.
 */
package com.dravatix

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import app.dating.ProfileEditFragment
import app.dating.ProfileFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Issue 16: the Profile tab, from NavHome after login, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileSettingsJobTest : BackendTest() {

    private fun NavHome.open(item: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = item
        // Idling the main looper runs the fragment transaction the selection posted before the
        // caller reads the container.
        shadowOf(mainLooper).idle()
    }

    private fun confirm(title: String) {
        // This takes whichever dialog was shown last, so it must follow the click that opens the
        // expected one. The title check keeps it from confirming the wrong dialog.
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(title, shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * A toast that follows a server reply can appear later, so it is awaited rather than asserted.
     */
    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /**
     * The reply carries the saved row under data, or a message for an unknown email, as the last
     * check of the first test relies on.
     */
    private fun profile(email: String) = json(post("/icebreaker/ios/get_profile.php", "email" to email))

    @Test
    fun profileTabEditsProfileSettingsAndAccount() {
        register("erin@example.com", "erin", "Secret#1")
        post("/icebreaker/ios/update_status_links.php", "email" to "erin@example.com", "status" to "Busy",
            "instagram_link" to "https://instagram.com/erin", "linkedin_link" to "")
        post("/icebreaker/ios/save_dating_profile.php", "name" to "erin", "age" to "30")
        val home = homeAfterLogin("erin@example.com", "erin")
        home.open(R.id.profileFragment)
        var tab = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as ProfileEditFragment
        val prefs = tab.sharedPreferences
        var dating = tab.requireView().findViewById<SwitchMaterial>(R.id.switch_toggle_dating)

        // the stored profile shows, and dating access is read from the stand-in
        assertEquals("erin", tab.usernameTextView.text.toString())
        assertEquals("erin@example.com", tab.emailTextView.text.toString())
        assertEquals("Busy", tab.statusSpinner.selectedItem)
        assertEquals("https://instagram.com/erin", tab.instagramEditText.text.toString())
        waitFor { dating.isChecked && prefs.getBoolean("status_dating_toggle", false) }

        // a new avatar is picked, shows, is uploaded and becomes the user's image path
        shadowOf(home.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery.test"; name = "Gallery" } })
        tab.floatingActionButtonCamera.performClick()
        // The intent must be the pick action. Afterwards, the tab's selected bitmap is the very
        // object shown in the image view.
        assertEquals(Intent.ACTION_PICK, pickPhoto(home, "avatar", 40, 20).action)
        assertSame(tab.selectedImage, (tab.profileImage.drawable as BitmapDrawable).bitmap)
        // The stored path begins with the email and an underscore. It is polled because the upload
        // finishes after the pick.
        waitFor { profile("erin@example.com").getJSONObject("data").getString("profileImagePath").startsWith("erin@example.com_") }
        val imagePath = profile("erin@example.com").getJSONObject("data").getString("profileImagePath")
        waitFor { (URL(backend.baseUrl() + "/icebreaker/img/$imagePath").openConnection() as HttpURLConnection).responseCode == 200 }
        waitFor { prefs.getString("profileImageURL", "")!!.endsWith("/icebreaker/img/$imagePath") }
        // reopened, the tab loads the new avatar from the stand-in
        home.open(R.id.chatFragment)
        home.open(R.id.profileFragment)
        tab = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as ProfileEditFragment
        // Reopening creates a new fragment, so the reference and its views are fetched again. The
        // wait holds until the image has loaded and the loading label is gone.
        waitFor { tab.profileImage.drawable is BitmapDrawable && tab.loadingImageTextView.visibility == View.GONE }
        dating = tab.requireView().findViewById(R.id.switch_toggle_dating)
        val mapChat = tab.requireView().findViewById<SwitchMaterial>(R.id.switch_toggle_status)

        // save validates the links, then sends and stores them
        tab.instagramEditText.setText("not a link")
        tab.btnSaveProfile.performClick()
        assertEquals("Please enter a valid Instagram link.", ShadowToast.getTextOfLatestToast())
        tab.instagramEditText.setText("erin.new")
        tab.linkedinEditText.setText("https://linkedin.com/erin")
        tab.btnSaveProfile.performClick()
        assertEquals("Please enter a valid LinkedIn link.", ShadowToast.getTextOfLatestToast())
        tab.linkedinEditText.setText("erin-e")
        tab.statusSpinner.setSelection(1)
        tab.btnSaveProfile.performClick()
        toast("Profile updated successfully.")
        val saved = profile("erin@example.com").getJSONObject("data")
        assertEquals("Available", saved.getString("status"))
        assertEquals("https://instagram.com/erin.new", saved.getString("instagram_link"))
        assertEquals("https://www.linkedin.com/in/erin-e", saved.getString("linkedin_link"))
        assertEquals("https://instagram.com/erin.new", prefs.getString("instagramLink", null))

        // a weak password is refused with its dialog, a strong one is sent and logs in
        tab.newPasswordEditText.setText("abcdefg1")
        // abcdefg1, seven letters and a digit, rates Moderate in bittersweet, yet changing to it
        // still raises the Weak Password dialog. N3w#Secret is accepted, and the direct login call
        // proves the server stored it.
        assertEquals("Moderate Password", tab.passwordStrengthTextView.text.toString())
        assertEquals(tab.requireContext().getColor(R.color.bittersweet), tab.passwordStrengthTextView.currentTextColor)
        tab.changePasswordButton.performClick()
        confirm("Weak Password")
        tab.newPasswordEditText.setText("N3w#Secret")
        tab.changePasswordButton.performClick()
        toast("Password updated successfully")
        assertTrue(json(post("/icebreaker/ios/login.php", "email" to "erin@example.com", "password" to "N3w#Secret")).getBoolean("success"))

        // dating access off: asks, then the dating profile is deleted
        dating.performClick()
        confirm("Delete Dating Profile?")
        toast("Dating profile deleted.")
        assertFalse(json(post("/icebreaker/ios/check_dating_user_exists.php", "name" to "erin")).getBoolean("exists"))
        assertFalse(prefs.contains("status_dating_toggle"))

        // the map-chat switch inserts and deletes the user's entry
        fun mapChatUsers() = json(post("/icebreaker/ios/fetch_map_chat_usernames.php")).getJSONArray("users").toString()
        // The first click adds erin to the map-chat list and the second removes her. The list is
        // compared as JSON text.
        mapChat.performClick()
        toast("Map chat request mode activated")
        assertEquals("[\"erin\"]", mapChatUsers())
        mapChat.performClick()
        toast("Map request deactivated")
        assertEquals("[]", mapChatUsers())

        // Report Abuse and Blocked Users open their screens
        tab.reportAbuse.performClick()
        // Each click queues one started activity, and they are read back in order through
        // nextStartedActivity.
        assertEquals(AbuseReportActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        tab.blockedUsers.performClick()
        assertEquals(BlockedUsersActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // delete account: asks, deletes, clears the prefs and returns to the login screen; the
        // last reply lands after the restart has closed the settings screen
        tab.requireView().findViewById<Button>(R.id.delete_account_button).performClick()
        confirm("Delete Account?")
        toast("Account deleted successfully.")
        // The tab is removed while its last reply may still be pending, and the loop below idles
        // for a second. The test passes if that reply throws nothing.
        home.supportFragmentManager.beginTransaction().remove(tab).commitNow()
        // Every UserProfile preference is cleared, not only the login keys.
        assertTrue(prefs.all.isEmpty())
        assertEquals(MainActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertEquals("User not found", profile("erin@example.com").getString("message"))
        val end = System.currentTimeMillis() + 1000
        while (System.currentTimeMillis() < end) shadowOf(home.mainLooper).idle().also { Thread.sleep(20) }
    }

    /** The tab opens while no avatar URL is stored, and a dating-status reply landing after the user left is harmless. */
    @Test
    fun tabOpensWithoutAStoredImageAndOutlivesItsDatingReply() {
        register("finn@example.com", "finn", "Secret#1")
        post("/icebreaker/ios/save_dating_profile.php", "name" to "finn", "age" to "30")
        val home = homeAfterLogin("finn@example.com", "finn")
        val prefs = home.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        val fragments = home.supportFragmentManager
        // Waiting for status_dating_toggle means the first dating check has finished. The keys are
        // then removed with commit, so they are gone before the next tab opening reads them.
        waitFor { fragments.findFragmentById(R.id.fragment_container) is ProfileEditFragment && prefs.contains("status_dating_toggle") }
        prefs.edit().remove("status_dating_toggle").remove("profileImageURL").commit()
        val navigation = home.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Profile, then Chat, before the main looper delivers the tab's check_dating_user_exists reply
        for (item in listOf(R.id.chatFragment, R.id.profileFragment, R.id.chatFragment)) {
            navigation.selectedItemId = item
            fragments.executePendingTransactions()
        }
        // Two seconds of idling with real sleeps lets that reply arrive after the tab is gone.
        // ProfileFragment still filling the container shows it did no harm.
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < end) shadowOf(home.mainLooper).idle().also { Thread.sleep(20) }
        assertTrue(fragments.findFragmentById(R.id.fragment_container) is ProfileFragment)
    }
}
