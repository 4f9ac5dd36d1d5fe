/*
 * Covers the Dating tab: the card stack filtered by gender preference, age range, blocks and
 * skipped users, and the dating profile's setup form, save, reload and preview. dater() adds other
 * users' dating profiles by posting a multipart form. The current user's filters are written
 * straight into the preferences before homeOn opens the tab. dialog() checks dialogs by title and
 * click() confirms them; both idle the main looper so the results of each tap have run. Backend
 * endpoints then confirm what was stored: notifications, blocks and the saved profile with its
 * images.
 */
package com.dravatix

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Issues 12 and 13: the Dating tab's cards, and the dating profile's setup, save and preview. */
@RunWith(RobolectricTestRunner::class)
class DatingJobsTest : BackendTest() {

    /**
     * Read afresh on each use, so writes made by the app are seen.
     */
    private val prefs get() = context.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)

    /**
     * One 40×20 PNG is reused for every uploaded photo.
     */
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** A registered user with a dating profile and [photos] photos, saved as another user's app would (multipart). */
    private fun dater(name: String, gender: String, age: Int, photos: Int) {
        register("$name@example.com", name, "Secret#1")
        // The boundary must not occur inside any part, and it is repeated in the Content-Type
        // header below.
        val b = "b0undary"
        val body = ByteArrayOutputStream()
        fun w(s: String) = body.write(s.toByteArray())
        // Text fields come first; every dater gets height 170 and preference Male.
        mapOf("name" to name, "age" to "$age", "height" to "170", "bio" to "bio of $name", "gender" to gender,
            "preference" to "Male").forEach { (k, v) -> w("--$b\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n") }
        repeat(photos) {
            // Photos are sent as images[0], images[1] and so on, each with the same PNG bytes.
            w("--$b\r\nContent-Disposition: form-data; name=\"images[$it]\"; filename=\"p$it.png\"\r\n\r\n")
            body.write(png)
            w("\r\n")
        }
        // The closing boundary ends with "--".
        w("--$b--\r\n")
        val c = URL(backend.baseUrl() + "/icebreaker/ios/save_dating_profile.php").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=$b")
        c.outputStream.use { it.write(body.toByteArray()) }
        // Adding the dater fails the test unless the reply reports success.
        assertTrue(c.inputStream.bufferedReader().readText().contains("success"))
    }

    /**
     * Idles first so the dialog opened by the last tap is showing; a latest dialog of another type
     * throws ClassCastException.
     */
    private fun dialog(title: String): AlertDialog {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(title, dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        return dialog
    }

    private fun click(dialog: AlertDialog) {
        // Presses the positive button, then idles so its handler's work runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun datingCardsMatchPreferenceAndAgeSwipeAndButtonsWork() {
        register("me@example.com", "me", "Secret#1")
        dater("ann", "Female", 25, 2)
        dater("bea", "Female", 30, 1)
        dater("gia", "Female", 33, 3)
        dater("cat", "Female", 40, 1)   // too old
        dater("dan", "Male", 26, 1)     // not the preferred gender
        dater("eve", "Female", 27, 1)   // has blocked me
        dater("fay", "Female", 28, 1)   // skipped before
        post("/icebreaker/ios/insert_blocked_user.php", "username" to "eve", "blocked_username" to "me")
        post("/icebreaker/ios/save_push_token.php", "username" to "bea", "device_token" to "tok-bea", "platform" to "android")
        // These preferences pick who is shown: Female between 20 and 35, with fay already rejected
        // as the JSON array ["fay"]. That leaves ann (25), bea (30) and gia (33); cat is 40, dan
        // is male and eve has blocked me.
        prefs.edit().putString("username", "me").putString("email", "me@example.com").putBoolean("status_dating_toggle", true)
            .putString("preference", "Female").putInt("min_age", 20).putInt("max_age", 35)
            .putString("rejected_users", JSONArray(listOf("fay")).toString()).commit()

        val home = homeOn(R.id.datingFragment)
        val fragment = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as DatingFragment
        // Waits for exactly the three matches and a card on top.
        waitFor { fragment.profiles.size == 3 && fragment.currentProfile != null }
        assertEquals(listOf("ann", "bea", "gia"), fragment.profiles.map { it.name })
        val stack = fragment.binding.cardStackView
        // The top card is the last child of the stack.
        val top = stack.getChildAt(stack.childCount - 1)
        assertEquals("ann, 25", top.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("bio of ann", top.findViewById<TextView>(R.id.bio).text.toString())
        // Counts the visible photo indicators, which follow the current profile's photo count: 2
        // for ann, 1 for bea.
        fun shown() = listOf(fragment.binding.viewIndicator0, fragment.binding.viewIndicator1, fragment.binding.viewIndicator2,
            fragment.binding.viewIndicator3).count { it.visibility == View.VISIBLE }
        assertEquals(2, shown())

        // a tap on the photo shows the next one
        top.findViewById<View>(R.id.image).performClick()
        // One tap moves from photo 0 to photo 1.
        assertEquals(1, fragment.currentPhotoIndex)

        // swipes move on and wrap around
        stack.swipe(); shadowOf(Looper.getMainLooper()).idle()
        assertEquals("bea", fragment.currentProfile!!.name)
        assertEquals(1, shown())
        // From bea, two swipes pass gia and wrap back to ann.
        stack.swipe(); stack.swipe(); shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ann", fragment.currentProfile!!.name)

        // skip: ann is saved as rejected
        fragment.requireView().findViewById<Button>(R.id.button5).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ann skipped", ShadowToast.getTextOfLatestToast())
        // ann is appended to the stored array, giving ["fay","ann"].
        assertEquals(JSONArray(listOf("fay", "ann")).toString(), prefs.getString("rejected_users", null))
        // Skipping moves on to the next card.
        assertEquals("bea", fragment.currentProfile!!.name)

        // chat request to bea: it reaches her notifications and her phone
        fragment.requireView().findViewById<Button>(R.id.button3).performClick()
        // The request is sent only after the dialog is confirmed.
        click(dialog("Send Chat Request"))
        waitFor { ShadowToast.getTextOfLatestToast() == "Chat request sent!" }
        // bea's first notification comes from me.
        val mine = json(post("/icebreaker/ios/fetch_my_notifications.php", "receiving_user" to "bea")).getJSONArray("notifications")
        assertEquals("me", mine.getJSONObject(0).getString("from_user"))
        // bea's push token makes the request reach the outbox as a push with this text.
        waitFor { backend.outbox().any { it["username"] == "bea" && it["message"] == "You have a new Chat Request from: me" } }

        // report, then block the current card's user
        assertEquals("gia", fragment.currentProfile!!.name)
        fragment.requireView().findViewById<Button>(R.id.button6).performClick()
        val report = shadowOf(home).nextStartedActivity
        // Reporting opens the abuse report screen for the card's user, with no dialog first.
        assertEquals(AbuseReportActivity::class.java.name to "gia", report.component!!.className to report.getStringExtra("reported_username"))
        fragment.requireView().findViewById<Button>(R.id.button1).performClick()
        click(dialog("Block User"))
        // The block is checked on the backend, whose reply contains "Row exists".
        waitFor { post("/icebreaker/ios/check_if_user_blocked.php", "username" to "me", "blocked_username" to "gia").contains("Row exists") }
        // the next card can be blocked too
        assertEquals("ann", fragment.currentProfile!!.name)
        fragment.requireView().findViewById<Button>(R.id.button1).performClick()
        // Dismissed without confirming, so ann stays unblocked.
        dialog("Block User").apply { assertTrue(isShowing) }.dismiss()

        // age filter: the range is saved and the cards refetched, without skipped and blocked users
        fragment.requireView().findViewById<Button>(R.id.button0).performClick()
        val filter = dialog("Filter by Age")
        val min = filter.findViewById<NumberPicker>(R.id.minAgePicker)!!
        val max = filter.findViewById<NumberPicker>(R.id.maxAgePicker)!!
        // The picker starts at the stored minimum of 20.
        assertEquals(20, min.value)
        min.value = 21
        max.value = 34
        click(filter)
        assertEquals(21, prefs.getInt("min_age", 0))
        assertEquals(34, prefs.getInt("max_age", 0))
        // 21 to 34 keeps ann, bea and gia by age, but ann is rejected and gia blocked, so only bea
        // (30) is fetched.
        waitFor { fragment.profiles.map { it.name } == listOf("bea") }
        fragment.requireView().findViewById<Button>(R.id.button0).performClick()
        val narrow = dialog("Filter by Age")
        // A minimum of 31 excludes bea, which leaves nothing.
        narrow.findViewById<NumberPicker>(R.id.minAgePicker)!!.value = 31
        click(narrow)
        // Waits for a dialog other than the filter, which then has to be the no-match notice.
        waitFor { fragment.profiles.isEmpty() && ShadowDialog.getLatestDialog() != narrow }
        dialog("No Matches Found")
    }

    @Test
    fun datingProfileIsSetUpSavedPreloadedAndPreviewed() {
        register("me@example.com", "me", "Secret#1")
        dater("ann", "Female", 25, 1)
        // No preference is stored, so opening the tab asks for the dating profile.
        prefs.edit().putString("username", "me").putString("email", "me@example.com").putBoolean("status_dating_toggle", true).commit()
        val home = homeOn(R.id.datingFragment)
        // Null while no setup form is in the overlay container.
        fun setup() = home.supportFragmentManager.findFragmentById(R.id.dating_fragment_container) as SetupFragment?

        // no preference yet: the dialog leads to the setup form
        click(dialog("Complete Your Dating Profile"))
        val form = setup()!!
        // The form has a loading dialog, and the checks wait until it has closed.
        waitFor { form.progressDialog?.isShowing == false }
        // The form shows the username in longitudeInput.
        assertEquals("me", form.binding.longitudeInput.text.toString())

        // four photos picked into the slots; one removed, the rest pack to the front; a fifth fits, a sixth isn't asked for
        fun pick(name: String) {
            // The photo card starts an image picker, which pickPhoto answers.
            form.binding.photoCard.cardView.performClick()
            pickPhoto(home, name)
        }
        listOf("p1", "p2", "p3", "p4").forEach { pick(it) }
        assertEquals(listOf("p1", "p2", "p3", "p4"), form.photoUriList.map { it!!.lastPathSegment })
        form.binding.timeCard.cardView.findViewById<View>(R.id.removeCardImageButton).performClick()
        // Removing the photo in the second slot drops p2, and the later photos move forward.
        assertEquals(listOf("p1", "p3", "p4"), form.photoUriList.map { it!!.lastPathSegment })
        pick("p5")
        assertEquals(listOf("p1", "p3", "p4", "p5"), form.photoUris.map { it!!.lastPathSegment })
        form.binding.photoCard.cardView.performClick()
        // With four photos held, tapping the card starts no picker.
        assertEquals(null, shadowOf(home).nextStartedActivityForResult)

        // the form: age, height, bio, two interests added to the bio, gender and preference
        form.binding.emailInput.setText("29")
        // The value in emailInput is saved as age, latitudeInput as height and usernameInput as
        // bio, as the saved profile below shows.
        form.binding.latitudeInput.setText("180")
        form.binding.usernameInput.setText("Hiking")
        // The counter shows the bio's length out of 200: "Hiking" has 6 characters.
        assertEquals("6/200", form.binding.titleView.text.toString())
        (form.binding.container.getChildAt(0) as Button).performClick()
        (form.binding.container.getChildAt(2) as Button).performClick()
        // The first and third buttons in the container are Music and Travel.
        assertEquals(setOf("Music", "Travel"), form.selectedInterests)
        form.binding.typeSpinner.setSelection(1)
        form.binding.categorySpinner.setSelection(2)
        // Idles so the spinners' selection handlers run before gender and preference are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Male" to "Female", form.gender to form.preferredGender)
        form.binding.primaryButton.performClick()
        // Saving shows a toast and removes the form.
        waitFor { ShadowToast.getTextOfLatestToast() == "Profile uploaded successfully!" && setup() == null }
        val saved = json(post("/icebreaker/ios/fetch_dating_profile.php", "name" to "me")).getJSONObject("profile")
        // The interests are appended to the bio after ", "; age comes back as a number and height
        // as text.
        assertEquals(listOf("me", 29, "180", "Hiking, Music, Travel", "Male", "Female"),
            listOf("name", "age", "height", "bio", "gender", "preference").map { saved.get(it) })
        assertEquals(4, saved.getJSONArray("images").length())
        // The preference is also kept locally, so the tab no longer asks for setup.
        assertEquals("Female", prefs.getString("preference", null))

        // reopened: the cards load, and the setup form preloads the saved profile
        home.bottomNavigationView.selectedItemId = R.id.profileFragment
        // Leaving and reopening the tab builds a new card fragment, which now loads cards.
        home.bottomNavigationView.selectedItemId = R.id.datingFragment
        shadowOf(Looper.getMainLooper()).idle()
        val cards = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as DatingFragment
        waitFor { cards.currentProfile?.name == "ann" }
        // The edit button opens the setup form again.
        cards.requireView().findViewById<Button>(R.id.button2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val again = setup()!!
        // Waits for the four saved photos to be loaded into the form.
        waitFor { again.photoUriList.size == 4 }
        assertEquals(listOf("29", "180", "Hiking, Music, Travel"), listOf(again.binding.emailInput, again.binding.latitudeInput, again.binding.usernameInput).map { it.text.toString() })
        // The spinners show the saved gender and preference.
        assertEquals("Male" to "Female", again.binding.typeSpinner.selectedItem to again.binding.categorySpinner.selectedItem)
        // Back (enabled after 5 s) leaves the form with no dialog left over it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        again.binding.secondaryButton.performClick()
        // Idles so the form's removal completes before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, setup())
        // The form's loading dialog is not left showing.
        assertFalse(again.progressDialog!!.isShowing)

        // preview: the user's own profile with its photos; Back returns to the cards
        cards.requireView().findViewById<Button>(R.id.button4).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The preview uses the same overlay container as the setup form.
        val preview = home.supportFragmentManager.findFragmentById(R.id.dating_fragment_container) as PreviewFragment
        val page = preview.requireView()
        waitFor { page.findViewById<TextView>(R.id.preview_name).text.toString() == "me" }
        assertEquals(listOf("29", "Height: 180", "Preference: Female", "Hiking, Music, Travel"),
            listOf(R.id.preview_age, R.id.preview_height, R.id.preview_preference, R.id.preview_bio).map { page.findViewById<TextView>(it).text.toString() })
        // One page per saved photo.
        assertEquals(4, page.findViewById<ViewPager2>(R.id.full_scroll_vp).adapter!!.itemCount)
        page.findViewById<Button>(R.id.preview_back_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Back empties the overlay container.
        assertEquals(null, home.supportFragmentManager.findFragmentById(R.id.dating_fragment_container))

        // a second save keeps the preloaded photos
        cards.requireView().findViewById<Button>(R.id.button2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val third = setup()!!
        waitFor { third.photoUriList.size == 4 }
        // Saves without picking new photos.
        third.binding.primaryButton.performClick()
        waitFor { setup() == null }
        // The preloaded photos are saved again, so the count stays at 4.
        assertEquals(4, json(post("/icebreaker/ios/fetch_dating_profile.php", "name" to "me")).getJSONObject("profile").getJSONArray("images").length())

        // the overlay closes when another tab is opened
        cards.requireView().findViewById<Button>(R.id.button2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The form is open in the overlay.
        assertTrue(setup() != null)
        home.bottomNavigationView.selectedItemId = R.id.profileFragment
        shadowOf(Looper.getMainLooper()).idle()
        // Switching tabs removes it.
        assertEquals(null, setup())
    }
}
