/*
 * Walks one session through NavHome. Two accounts are created, a chat request from dan to cara is
 * seeded, and cara's home opens after login. The test then checks the chat badge, push delivery
 * for cara, the fragment each bottom-navigation item puts in fragment_container, the dating gate
 * read from the UserProfile preference, message polling that notifies only while stopped, and
 * logout back to MainActivity. It ends by logging dan in and building his NavHome from the started
 * intent, to prove his home shows his own profile although cara's session ran first.
 */
package com.dravatix

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.dating.ExploreFragment
import app.dating.NearbyUsersFragment
import app.dating.ProfileEditFragment
import app.dating.ProfileFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NavHomeTest : BackendTest() {

    @Test
    fun homeStartsUpShowsTheBadgeOpensTabsAndLogsOut() {
        register("cara@example.com", "cara", "Secret#1")
        register("dan@example.com", "dan", "Secret#1")
        // dan sends cara a chat request
        post("/icebreaker/ios/insert_notifications.php", "from_user" to "dan", "receiving_user" to "cara")
        post("/icebreaker/ios/insert_noti_req.php", "username" to "cara")

        val home = homeAfterLogin("cara@example.com", "cara")
        val prefs = home.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        val navigation = home.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Waiting for the visible navigation and the username keeps the badge and tab checks below
        // from racing startup.
        waitFor { navigation.visibility == View.VISIBLE && home.username == "cara" }
        // the pending request made by another user shows on the badge
        waitFor { navigation.getBadge(R.id.chatFragment)?.number == 1 }
        // the push token reached the stand-in: a push to cara can be sent
        waitFor { json(post("/icebreaker/ios/apns_project/send_push.php", "username" to "cara", "message" to "hi")).getBoolean("success") }

        // Selecting an item posts the fragment change, so the main looper is idled before the
        // container is read.
        fun open(item: Int): Fragment? {
            navigation.selectedItemId = item
            shadowOf(home.mainLooper).idle()
            return home.supportFragmentManager.findFragmentById(R.id.fragment_container)
        }
        assertTrue(open(R.id.nav_explore) is ExploreFragment)
        assertTrue(open(R.id.nav_map) is NearbyUsersFragment)
        // The chat item puts ProfileFragment in the container and the profile item puts
        // ProfileEditFragment, so item ids and fragment classes don't pair up by name.
        assertTrue(open(R.id.chatFragment) is ProfileFragment)
        assertTrue(open(R.id.profileFragment) is ProfileEditFragment)

        // dating is refused until dating access is on
        assertTrue(open(R.id.datingFragment) is ProfileEditFragment)
        assertEquals("Access Denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        prefs.edit().putBoolean("status_dating_toggle", true).apply()
        assertTrue(open(R.id.datingFragment) is DatingFragment)

        // a new message from dan: the next poll counts it; only in the background does it post a notification
        post("/icebreaker/ios/insert_text_messages.php", "room_name" to "cara_dan", "sender_username" to "dan",
            "receiver_username" to "cara", "message" to "hey", "iv" to "android")
        // Twenty seconds of looper time lets the periodic poll run. The counter reaching 1 shows
        // the single message from dan was counted.
        shadowOf(home.mainLooper).idleFor(Duration.ofSeconds(20))
        waitFor { home.findViewById<TextView>(R.id.textViewMatchCounter).text.toString() == "1" }
        val notifications = shadowOf(home.getSystemService(NotificationManager::class.java))
        // No notification exists yet, because the activity is still in the started state.
        assertTrue(notifications.allNotifications.isEmpty())
        (home.lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        shadowOf(home.mainLooper).idleFor(Duration.ofSeconds(20))
        waitFor { notifications.allNotifications.isNotEmpty() }
        assertEquals("You have 1 new message(s).", shadowOf(notifications.allNotifications[0]).contentText)

        home.findViewById<Button>(R.id.logoutButton).performClick()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // Logout asks first. Only the positive button starts MainActivity and finishes the home
        // activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(home.mainLooper).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)

        // dan logs in next; his home opens before his profile reply lands, yet loads his own profile
        val login = logIn("dan@example.com", "Secret#1")
        waitFor { login.isFinishing }
        // NavHome is built from the intent dan's login started, so it receives whatever extras
        // that login put on it.
        val next = Robolectric.buildActivity(NavHome::class.java, shadowOf(login).nextStartedActivity).setup().get()
        waitFor { (next.supportFragmentManager.findFragmentById(R.id.fragment_container) as? ProfileEditFragment)
            ?.usernameTextView?.text?.toString() == "dan" }
        // The view model holds dan's name too, so nothing from cara's session carried over into
        // the new activity.
        assertEquals("dan", next.profileViewModel.username)
    }
}
