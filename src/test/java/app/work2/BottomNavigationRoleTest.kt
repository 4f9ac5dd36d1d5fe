package app.work2

import android.app.AlertDialog
import android.os.Looper
import app.dating.ProfileFragment
import com.dravatix.NavHome
import com.dravatix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** NavHome's bottom navigation runs through DelegatingAdapter's navigation role. */
@RunWith(RobolectricTestRunner::class)
class BottomNavigationRoleTest {
    @Test
    fun chatTabOpensTheChatListAndDatingIsGatedByThePreference() {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserProfile", 0).edit()
            .putString("profileImageURL", "").putString("username", "u1").putString("email", "u1@mail.example").apply()
        val home = Robolectric.buildActivity(NavHome::class.java).setup().get()

        home.bottomNavigationView.selectedItemId = R.id.chatFragment
        shadowOf(Looper.getMainLooper()).idle()
        val shown = home.supportFragmentManager.findFragmentByTag("Chat")
        assertTrue(shown is ProfileFragment)

        home.bottomNavigationView.selectedItemId = R.id.datingFragment
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("Access Denied", shadowOf(dialog).title)
        assertTrue(home.supportFragmentManager.findFragmentByTag("Chat") is ProfileFragment)
    }
}
