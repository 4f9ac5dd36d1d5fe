package app.work2

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import app.dating.MapMarkerItem
import app.dating.NearbyUsersFragment
import com.dravatix.NavHome
import com.dravatix.R
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A marker click on the map runs through DelegatingAdapter's marker-dialog role. */
@RunWith(RobolectricTestRunner::class)
class MarkerDialogRoleTest {
    @Test
    fun markerClickShowsTheUsersDialog() {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserProfile", 0).edit()
            .putString("profileImageURL", "").putString("username", "u1").putString("email", "u1@mail.example").apply()
        val home = Robolectric.buildActivity(NavHome::class.java).setup().get()
        home.bottomNavigationView.selectedItemId = R.id.nav_map
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = home.supportFragmentManager.findFragmentByTag("Map") as NearbyUsersFragment
        fragment.chatUsers = listOf("u2")
        fragment.clusterManager.addItem(MapMarkerItem(LatLng(1.0, 2.0), "u2", "Status: hi", "u2"))
        fragment.clusterManager.cluster()
        val renderer = fragment.clusterManager.renderer!!
        val marker = renderer.markerManager.markerMap.keys.first()

        assertTrue(fragment.clusterManager.onMarkerClick(marker))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("u2", dialog.findViewById<TextView>(R.id.textViewMarkerTitle).text.toString())
        assertEquals("Status: hi", dialog.findViewById<TextView>(R.id.textViewMarkerDescription).text.toString())
        assertTrue(dialog.findViewById<ImageView>(R.id.imageViewMarkerMessage).isEnabled)

        fragment.clusterManager.addItem(MapMarkerItem(LatLng(3.0, 4.0), "u1", "Status: me", "u1"))
        fragment.clusterManager.cluster()
        val own = renderer.markerManager.markerMap.entries.first { it.value.title == "u1" }.key
        assertTrue(fragment.clusterManager.onMarkerClick(own))
        assertFalse(ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.imageViewMarkerMessage).isEnabled)
    }
}
