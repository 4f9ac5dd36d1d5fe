/*
 * Drives the blocked-users list, abuse report, one-to-one chat, chat partner page and profile
 * detail screens against the shared backend. Each test adds users, blocks, push tokens or messages
 * by posting as other users, chooses the current user with loggedIn, and builds a screen. It then
 * waits for network replies before checking both the screen and the backend's own records: query
 * endpoints for stored rows and the outbox for sent e-mails and pushes. The current user lives in
 * shared preferences, so switching it with loggedIn mid-test changes who every screen built
 * afterwards acts as.
 */
package com.dravatix

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dating.ProfileLinkClickListener
import app.dating.UserProfile
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Issues 15, 17 and 20: chat, blocked users, abuse report, other users' profiles. */
@RunWith(RobolectricTestRunner::class)
class ChatAndProfilesJobsTest : BackendTest() {

    /**
     * measure(0, 0) passes an unspecified spec, and the fixed 1000×2000 layout makes the
     * RecyclerView bind its rows; without it getChildAt(0) returns null.
     */
    private fun layout(recycler: RecyclerView) {
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 2000)
    }

    @Test
    fun blockedUserIsListedThenUnblockedAndDisappears() {
        register("cat@example.com", "cat", "Secret#1")
        register("dan@example.com", "dan", "Secret#1")
        // The block is added directly: cat has blocked dan.
        post("/icebreaker/ios/insert_blocked_user.php", "username" to "cat", "blocked_username" to "dan")
        loggedIn("cat")
        val activity = Robolectric.buildActivity(BlockedUsersActivity::class.java).setup().get()
        // Filled once the backend's list of cat's blocks has arrived.
        waitFor { activity.blockedUsers.size == 1 }
        assertEquals("dan", activity.blockedUsers[0].blockedUsername)

        val recycler = activity.findViewById<RecyclerView>(R.id.blocked_users_recycler)
        layout(recycler)
        // Tapping the row asks for confirmation before anything is sent.
        recycler.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Unblock dan?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.showedToast("Unblocked successfully") }
        // After the unblock the list is fetched again; the empty result clears blockedUsers and
        // shows the empty-list toast.
        waitFor { activity.blockedUsers.isEmpty() && ShadowToast.showedToast("No blocked users found") }
        // The backend confirms that no block remains for cat.
        assertEquals(0, JSONArray(post("/icebreaker/ios/query_blocked_users.php", "username" to "cat")).length())
    }

    @Test
    fun abuseReportReachesTheStandInWithItsFields() {
        loggedIn("eve")
        val intent = Intent(context, AbuseReportActivity::class.java).putExtra("reported_username", "mallory")
        val activity = Robolectric.buildActivity(AbuseReportActivity::class.java, intent).setup().get()
        // The reported name comes from the intent extra.
        assertEquals("mallory", activity.findViewById<EditText>(R.id.username_input).text.toString())
        assertEquals(activity.contactEmail, activity.findViewById<TextView>(R.id.contact_info).text.toString())

        activity.findViewById<Button>(R.id.submit_button).performClick()
        // With the description still empty, submitting only shows a toast and sends nothing.
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.description_input).setText("spam messages")
        activity.findViewById<Button>(R.id.submit_button).performClick()
        // The outbox records what the backend sent; only abuse entries count, and the last one is
        // read in case there were earlier sends.
        waitFor { backend.outbox().any { it["kind"] == "abuse" } }
        val report = backend.outbox().last { it["kind"] == "abuse" }
        assertEquals("eve", report["username"])
        assertEquals("eve@example.com", report["email"])
        assertEquals("mallory", report["usernameInQuestion"])
        assertEquals("spam messages", report["explanation"])
        // The confirmation dialog appears only after the backend replies; its positive button
        // finishes the screen, and the idle lets that complete.
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun twoUsersExchangeMessagesAndThePartnerPageShowsThePartner() {
        register("fay@example.com", "fay", "Secret#1")
        register("gus@example.com", "gus", "Secret#1")
        loggedIn("fay")
        val fayIntent = Intent(context, ChatActivity::class.java).putExtra("receiver_username", "gus").putExtra("imagePath", "")
        val fay = Robolectric.buildActivity(ChatActivity::class.java, fayIntent).setup().get()
        val input = fay.findViewById<EditText>(R.id.message_input)
        // The single-message assertion below shows that this empty send stored nothing.
        fay.findViewById<android.view.View>(R.id.send_button).performClick()   // empty: nothing sent
        input.setText("hello gus")
        fay.findViewById<android.view.View>(R.id.send_button).performClick()
        // The input is cleared once the send has gone through, so this waits for the request.
        waitFor { input.text.isEmpty() }
        assertEquals(listOf("fay" to "hello gus"), fay.messages.map { it.senderUsername to it.message })

        loggedIn("gus")
        val gusIntent = Intent(context, ChatActivity::class.java).putExtra("receiver_username", "fay").putExtra("imagePath", "")
        val gus = Robolectric.buildActivity(ChatActivity::class.java, gusIntent).setup().get()
        // gus's screen loads the conversation from the backend, not from fay's screen.
        waitFor { gus.messages.any { it.message == "hello gus" && it.senderUsername == "fay" } }
        assertEquals(1, gus.messages.size)
        // The conversation is also cached in the shared preferences under "chatMessages_" plus the
        // partner's name.
        waitFor { context.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
            .getString("chatMessages_fay", "")!!.contains("hello gus") }

        // gus answers; fay's polling picks it up
        gus.findViewById<EditText>(R.id.message_input).setText("hi fay")
        gus.findViewById<android.view.View>(R.id.send_button).performClick()
        waitFor { gus.findViewById<EditText>(R.id.message_input).text.isEmpty() }
        // The stored user is set back to fay before the clock moves on, so work run from now on
        // reads fay as the current user.
        loggedIn("fay")
        // Advancing the looper clock by three seconds lets fay's timed poll run; waitFor then lets
        // its reply arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { fay.messages.any { it.message == "hi fay" } }
        // Messages keep send order: fay's first, then gus's reply.
        assertEquals(listOf("fay", "gus"), fay.messages.map { it.senderUsername })

        // no receiver: the screen closes
        val none = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        // Without a receiver_username extra the screen finishes at once.
        assertTrue(none.isFinishing)

        // the partner page
        val page = Robolectric.buildActivity(UserDetailChatroomActivity::class.java,
            Intent(context, UserDetailChatroomActivity::class.java).putExtra("username", "gus")).setup().get()
        // The page shows the name only after gus's data has loaded.
        waitFor { page.findViewById<TextView>(R.id.text_username).text.toString() == "gus" }
        // no listener is set on the link icons here, so none shows
        assertEquals(listOf(android.view.View.GONE, android.view.View.GONE),
            listOf(R.id.left_action_icon, R.id.right_action_icon).map { page.findViewById<ImageView>(it).visibility })
        assertTrue(page.findViewById<TextView>(R.id.status_text).text.toString().contains("Status:"))
        // The action button opens the chat with the shown user as receiver.
        page.findViewById<Button>(R.id.action_button).performClick()
        val chat = shadowOf(page).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("gus", chat.getStringExtra("receiver_username"))
    }

    @Test
    fun profileDetailShowsTheRelationAndSendsARequest() {
        register("jan@example.com", "jan", "Secret#1")
        register("kim@example.com", "kim", "Secret#1")
        // kim gets a push token, so a request to kim produces a push in the outbox.
        post("/icebreaker/ios/save_push_token.php", "username" to "kim", "device_token" to "tok", "platform" to "android")
        loggedIn("jan")
        // The fourth argument is what the left link icon opens, as the last part of this test
        // shows.
        val profile = UserProfile("kim@example.com", "kim", "hello", "N/A", "N/A", "")
        val intent = Intent(context, UserProfileDetailActivity::class.java).putExtra("userProfile", profile)
        val activity = Robolectric.buildActivity(UserProfileDetailActivity::class.java, intent).setup().get()
        val button = activity.findViewById<Button>(R.id.action_button)
        assertEquals("kim", activity.findViewById<TextView>(R.id.text_username).text.toString())
        // The button turns enabled and reads "Match" once the relation check finds no link between
        // jan and kim.
        waitFor { button.isEnabled && button.text.toString() == "Match" }
        button.performClick()
        // Disabled after the click; the request then appears among kim's notifications and as a
        // push to kim.
        waitFor { !button.isEnabled }
        assertTrue(post("/icebreaker/ios/fetch_my_notifications_2.php", "receiving_user" to "kim").contains("\"from_user\":\"jan\""))
        waitFor { backend.outbox().any { it["kind"] == "push" && it["username"] == "kim" } }

        // A fresh screen for the same profile reads the pending request back from the backend.
        val again = Robolectric.buildActivity(UserProfileDetailActivity::class.java, intent).setup().get()
        val sent = again.findViewById<Button>(R.id.action_button)
        waitFor { sent.text.toString() == "Request sent" }

        // kim's map variant: jan's pending request → accept/decline icons
        loggedIn("kim")
        val janProfile = UserProfile("jan@example.com", "jan", "hey", "N/A", "N/A", "")
        val map = Robolectric.buildActivity(UserProfileDetailMapActivity::class.java,
            Intent(context, UserProfileDetailMapActivity::class.java).putExtra("userProfile", janProfile)).setup().get()
        val left = map.findViewById<ImageView>(R.id.left_action_icon)
        waitFor { shadowOf(left.drawable).createdFromResId == R.drawable.ic_accept }
        waitFor { map.findViewById<Button>(R.id.action_button).text.toString() == "Unmatch" }
        // "Unmatch" is tinted with the app theme's tintCart, not 0 (transparent)
        assertEquals(0xFFFF9800.toInt(), CoreUtils.resolveColorAttr(map, R.attr.tintCart))

        // With no userProfile extra the screen shows a toast and finishes.
        val missing = Robolectric.buildActivity(UserProfileDetailActivity::class.java).setup().get()
        assertEquals("Failed to load user profile", ShadowToast.getTextOfLatestToast())
        assertTrue(missing.isFinishing)
        // The failed screen leaves the earlier map screen's icon untouched.
        assertFalse(left.drawable == null)

        // a link without a scheme, which no app opens, shows a toast instead of crashing
        shadowOf(missing.application).checkActivities(true)
        val linked = UserProfile("kim@example.com", "kim", "hello", "instagram.com/kim", "N/A", "")
        val page = Robolectric.buildActivity(UserProfileDetailActivity::class.java, Intent(intent).putExtra("userProfile", linked)).setup().get()
        val shown = ShadowToast.shownToastCount()
        page.findViewById<ImageView>(R.id.left_action_icon).performClick()
        // The listener is also called directly with index 0, so two toasts are expected in total.
        ProfileLinkClickListener(linked, page, 0).onClick(page.findViewById(R.id.left_action_icon))
        assertEquals(shown + 2, ShadowToast.shownToastCount())
        assertEquals("No app found to open this link", ShadowToast.getTextOfLatestToast())
    }
}
