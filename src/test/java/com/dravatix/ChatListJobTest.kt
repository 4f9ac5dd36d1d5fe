/*
 * Walks the home screen's Chat tab through one session as hal. Requests, accepted chats and unread
 * messages are first added on the backend; the tab's ProfileFragment then lists them as rows,
 * which rows() reads back as short strings after forcing a layout. Tapping a row opens the partner
 * page, whose Chat button accepts a pending request or opens the chat. A left swipe with two
 * confirmations deletes a conversation. Every network step is followed by waitFor, and outcomes
 * are checked both in the rows and through the backend's endpoints and outbox.
 */
package com.dravatix

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DispatchCallback
import app.dating.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Issue 14: the Chat tab lists requests and chats, accepts a request, opens a chat, deletes one by swipe. */
@RunWith(RobolectricTestRunner::class)
class ChatListJobTest : BackendTest() {

    @Test
    fun chatTabListsAcceptsOpensAndDeletesBySwipe() {
        // All three share the password that homeAfterLogin uses.
        for (name in listOf("hal", "ivy", "jay")) register("$name@example.com", name, "Secret#1")
        // ivy's push token lets the acceptance push to ivy show up in the outbox.
        post("/icebreaker/ios/save_push_token.php", "username" to "ivy", "device_token" to "tok", "platform" to "android")
        // ivy's pending request; jay's accepted chat with two unread messages
        for (from in listOf("ivy", "jay")) post("/icebreaker/ios/insert_notifications_2.php", "from_user" to from,
            "receiving_user" to "hal", "notification_request" to "1", "type" to "3")
        // jay's request is marked accepted, so jay is listed as a chat rather than a request.
        post("/icebreaker/ios/mark_notification_accepted.php", "from_user" to "jay", "receiving_user" to "hal")
        // The room name puts hal first; two messages from jay give jay's row an unread count of 2.
        for (text in listOf("one", "two")) post("/icebreaker/ios/insert_text_messages.php", "room_name" to "hal_jay",
            "sender_username" to "jay", "receiver_username" to "hal", "message" to text)
        // Returns the raw JSON text, so the checks below match substrings and depend on the
        // reply's key order.
        fun notifications(user: String) = post("/icebreaker/ios/fetch_my_notifications_2.php", "receiving_user" to user)

        val home = homeAfterLogin("hal@example.com", "hal")
        // Waits until the home screen knows its user before switching to the Chat tab.
        waitFor { home.username == "hal" }
        home.bottomNavigationView.selectedItemId = R.id.chatFragment
        // Runs the queued tab change so the fragment exists.
        shadowOf(home.mainLooper).idle()
        val list = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as ProfileFragment
        val recycler = home.findViewById<RecyclerView>(R.id.rvProfiles)
        // each row as name:count (- when hidden), * while the new-marker shows
        fun rows(): List<String> {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1000, 2000)
            return (0 until recycler.childCount).map { recycler.getChildAt(it) }.map { row ->
                val count = row.findViewById<TextView>(R.id.notificationTime)
                row.findViewById<TextView>(R.id.notificationName).text.toString() + ":" +
                    (if (count.visibility == View.VISIBLE) count.text else "-") +
                    (if (row.findViewById<View>(R.id.requestIcon).visibility == View.VISIBLE) "*" else "")
            }
        }
        // Maps a name to its child view through the fragment's list, which holds only while every
        // row is laid out from position 0.
        fun row(name: String) = recycler.getChildAt(list.profiles.indexOfFirst { it.fromUser == name })
        fun open(name: String): UserDetailChatroomActivity {
            row(name).performClick()
            val page = Robolectric.buildActivity(UserDetailChatroomActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            // The Chat button gets its listener only once the page has loaded.
            waitFor { page.chatButton.hasOnClickListeners() }
            page.chatButton.performClick()
            return page
        }
        // Sorted because only the set of rows is checked here; the order is checked after Refresh.
        waitFor { list.refreshButton.text.toString() == "Refresh" && rows().sorted() == listOf("ivy:-*", "jay:2*") }

        // tap ivy's request, then Chat on her page: accepted, listed for ivy too, she gets a push
        val ivyChat = shadowOf(open("ivy")).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, ivyChat.component!!.className)
        assertEquals("ivy", ivyChat.getStringExtra("receiver_username"))
        // ivy's request is now accepted on hal's side.
        waitFor { notifications("hal").contains("\"from_user\":\"ivy\",\"receiving_user\":\"hal\",\"notification_request\":\"1\",\"notification_accepted\":\"1\"") }
        // A notification from hal now appears in ivy's own list.
        waitFor { notifications("ivy").contains("\"from_user\":\"hal\"") }
        waitFor { backend.outbox().any { it["kind"] == "push" && it["username"] == "ivy" && it["message"]!!.endsWith("hal") } }

        // Refresh: ivy seen and last active before jay (never opened, so newest)
        list.refreshButton.performClick()
        // The label changes as soon as the refresh starts, before any reply.
        assertEquals("Refreshing...", list.refreshButton.text.toString())
        // jay stays first with his marker, and ivy, now seen, has none.
        waitFor { list.refreshButton.text.toString() == "Refresh" && rows() == listOf("jay:2*", "ivy:-") }

        // tap jay's chat: the chat screen shows his messages
        val jayChat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(open("jay")).nextStartedActivity).setup().get()
        // The chat screen shows jay's two stored messages in order.
        waitFor { jayChat.messages.map { it.message } == listOf("one", "two") }

        // swipe jay's row left, Yes, then Yes to "Delete forever?": notification and chat room gone on the stand-in
        val y = row("jay").let { (it.top + it.bottom) / 2f }
        val start = SystemClock.uptimeMillis()
        // All events share one down time, as a single gesture does, with the current time as event
        // time.
        fun touch(action: Int, x: Int) = recycler.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x.toFloat(), y, 0))
        touch(MotionEvent.ACTION_DOWN, 900)
        // Seventeen moves from x=850 to x=50, with 10 ms of looper time between them, so the
        // gesture spreads over time.
        for (x in 850 downTo 50 step 50) { touch(MotionEvent.ACTION_MOVE, x); shadowOf(home.mainLooper).idleFor(Duration.ofMillis(10)) }
        touch(MotionEvent.ACTION_UP, 50)
        // Lets the swipe finish and the confirmation dialog appear.
        shadowOf(home.mainLooper).idleFor(Duration.ofSeconds(1))
        val ask = ShadowDialog.getLatestDialog() as Dialog
        // The first dialog is titled with the swiped user's name.
        assertEquals("jay", ask.findViewById<TextView>(R.id.logoutDialogTitle).text.toString())
        ask.findViewById<ImageButton>(R.id.buttonYes).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The second Yes removes jay's row.
        waitFor { rows() == listOf("ivy:-") }
        assertFalse(notifications("hal").contains("jay"))
        // No unread messages remain for hal once the chat room is gone.
        assertEquals("[]", post("/icebreaker/ios/check_new_message.php", "receiver_username" to "hal"))
        // a reply without the notifications key empties the shown list too
        DispatchCallback(list) {}.onResponse("{\"message\":\"No notifications found\"}")
        assertEquals(listOf<String>(), rows())
    }
}
