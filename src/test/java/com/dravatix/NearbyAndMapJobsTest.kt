/*
 * Exercises the Explore tab's Bluetooth features and the Map tab. For Bluetooth, each test user
 * gets a UUID on the server, and ScanResults carrying those UUIDs are built by hand. The results
 * are fed to the callbacks the fragment registered on the shadow scanner, and the fragment turns
 * them into profiles, drops blocked users and removes rows blocked by swipe. For the map,
 * locations are written through the API, a last-known GPS fix is set and the location permission
 * is granted by hand. The test then inspects the cluster manager's items, the marker dialogs, the
 * chat filter, refresh and the check-in picker.
 */
package com.dravatix

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.ParcelUuid
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.dating.ExploreFragment
import app.dating.NearbyUsersFragment
import app.dating.ProfileListCallback
import app.dating.UserProfile
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.UUID

/** Issues 18 and 19: nearby users over Bluetooth (the Nearby tab) and the map (the Map tab). */
@RunWith(RobolectricTestRunner::class)
class NearbyAndMapJobsTest : BackendTest() {

    /** A user whose phone broadcasts uuid: registered at sign-up, fetched by their app to advertise it. */
    private fun broadcaster(username: String, uuid: String) {
        // All three calls use the same email, so the UUID row belongs to the account registered
        // just before.
        register("$username@example.com", username, "Secret#1")
        post("/icebreaker/ios/insert_bluetooth_uuid.php", "email" to "$username@example.com", "uuid" to uuid)
        post("/icebreaker/ios/fetch_bluetooth_uuid.php", "email" to "$username@example.com")
    }

    /** What a nearby phone advertising uuid sends: flags and the complete list of 128-bit service UUIDs. */
    private fun scanResult(uuid: String, address: String): ScanResult {
        // Writing the least significant half first and then the most significant half, each
        // little-endian, yields the UUID's 16 bytes in fully reversed order, as advertising data
        // carries a 128-bit UUID.
        val u = UUID.fromString(uuid)
        val le = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(u.leastSignificantBits).putLong(u.mostSignificantBits).array()
        // The UUID bytes follow the header bytes directly, so the record ends with the service
        // UUID list.
        val bytes = byteArrayOf(2, 1, 6, 17, 7) + le
        // ScanRecord is obtained by parsing raw bytes through reflection, not by constructing it.
        // The assert proves the bytes decode back to exactly this one UUID.
        val record = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java).invoke(null, bytes) as ScanRecord
        assertEquals(listOf(ParcelUuid(u)), record.serviceUuids)
        val device = context.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(address)
        // Only the device address and the record differ between phones. The signal strength of -50
        // and the timestamp of 0 are the same for all of them.
        return ScanResult(device, record, -50, 0L)
    }

    @Test
    fun nearbyTabListsBroadcastersOnceSkipsBlockedAndBlocksOnSwipe() {
        // me is the user who logs in, and ann, bob and cid are the phones around it. cid is
        // blocked by me before login.
        broadcaster("me", "07041776-AAAA-4000-8000-000000000001")
        broadcaster("ann", "07041776-AAAA-4000-8000-000000000002")
        broadcaster("bob", "07041776-AAAA-4000-8000-000000000003")
        broadcaster("cid", "07041776-AAAA-4000-8000-000000000004")
        post("/icebreaker/ios/insert_blocked_user.php", "username" to "me", "blocked_username" to "cid")
        loggedIn("me")
        val bluetooth = context.getSystemService(BluetoothManager::class.java)!!.adapter
        // The adapter is enabled and the results are queued before the tab opens, so both are in
        // place when the fragment first uses Bluetooth.
        shadowOf(bluetooth).setEnabled(true)
        val scanner = shadowOf(bluetooth.bluetoothLeScanner)
        val phones = listOf(
            scanResult("07041776-AAAA-4000-8000-000000000002", "00:11:22:33:44:02"),
            scanResult("07041776-AAAA-4000-8000-000000000003", "00:11:22:33:44:03"),
            scanResult("07041776-AAAA-4000-8000-000000000004", "00:11:22:33:44:04"))
        phones.forEach { scanner.addScanResult(it) }

        val home = homeOn(R.id.nav_explore)
        val fragment = home.supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single()
        val view = fragment.requireView()

        // broadcast: this user's own UUID, the label follows
        waitFor { fragment.bluetoothAdvertiser.uuid == UUID.fromString("07041776-AAAA-4000-8000-000000000001") }
        val broadcast = view.findViewById<Button>(R.id.scanForegroundButton)
        broadcast.performClick()
        assertEquals("Broadcasting...", broadcast.text.toString())
        // While broadcasting, the button stays disabled, so it can't be pressed again.
        assertFalse(broadcast.isEnabled)
        assertEquals(listOf(ParcelUuid.fromString("07041776-AAAA-4000-8000-000000000001")),
            shadowOf(bluetooth.bluetoothLeAdvertiser).lastAdvertisingData.serviceUuids)

        // scan: broadcasters fetched, each phone's result reaches the code's scan callback
        view.findViewById<Button>(R.id.scanBackgroundButton).performClick()
        // Waiting for all four UUIDs and an active scan means the callbacks below reach a scanner
        // that already knows which UUID belongs to whom.
        waitFor { fragment.bluetoothScanner.knownUuids.size == 4 && fragment.bluetoothScanner.scanning }
        // Every phone goes to every registered callback. The list still settles at two because cid
        // is blocked and me's own UUID isn't among the phones.
        for (callback in scanner.scanCallbacks) phones.forEach { callback.onScanResult(1, it) }
        val profiles = fragment.userProfileAdapter.profiles
        waitFor { profiles.size == 2 }
        // the targeted scan after 2 s reports the same phones again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { scanner.activeScans.any { it.scanCallback() == fragment.bluetoothScanner.targetedCallback } }
        // the lookups of that second report all answer before the list is checked
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(listOf("ann", "bob"), profiles.map { (it as UserProfile).username!! }.sorted())

        // swipe a row, block its user: the row goes and the server has the block
        val recycler = view.findViewById<RecyclerView>(R.id.recyclerview)
        // An explicit measure and layout gives the RecyclerView bound view holders, which
        // findViewHolderForAdapterPosition needs to return the ann row.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 2000)
        val annRow = profiles.indexOfFirst { (it as UserProfile).username == "ann" }
        // The swipe callback is called directly rather than through a drag gesture, and it opens a
        // dialog that contains the block button.
        ProfileListCallback(fragment).onSwiped(recycler.findViewHolderForAdapterPosition(annRow)!!, ItemTouchHelper.LEFT)
        val swipeDialog = ShadowDialog.getLatestDialog()
        swipeDialog.findViewById<ImageButton>(2131361904).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Block ann?", shadowOf(confirm).title.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The row is gone locally as soon as the block is confirmed. The server's record is polled
        // because that write completes later.
        assertTrue(ShadowToast.showedToast("Blocked ann"))
        assertEquals(listOf("bob"), profiles.map { (it as UserProfile).username })
        waitFor { post("/icebreaker/ios/check_if_user_blocked.php", "username" to "me", "blocked_username" to "ann").contains("Row exists") }

        // a second user on this phone, with no UUID registered, doesn't advertise the first user's
        register("zed@example.com", "zed", "Secret#1")
        // zed logs in on the same device after me, so a UUID kept over from me's session would
        // show up in the new advertiser.
        loggedIn("zed")
        val next = homeOn(R.id.nav_explore).supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single()
        // There is no positive state to wait for here, so the looper is idled for about a second
        // before checking that me's UUID is absent.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertFalse(next.bluetoothAdvertiser.uuid == UUID.fromString("07041776-AAAA-4000-8000-000000000001"))
    }

    @Test
    fun mapTabShowsUsersOpensTheMarkerDialogAndChecksIn() {
        // ann has a valid location and is a map-chat user, bob has a valid location without chat,
        // and cid's latitude won't parse. Once me uploads its own, the server holds four rows and
        // the map shows three items.
        for (name in listOf("me", "ann", "bob", "cid")) register("$name@example.com", name, "Secret#1")
        fun at(name: String, lat: String, lng: String, status: String) = post("/icebreaker/ios/update_user_location.php",
            "email" to "$name@example.com", "username" to name, "status" to status, "lat" to lat, "lng" to lng, "time" to "now")
        at("ann", "37.4230", "-122.0850", "coffee?")
        at("bob", "51.5074", "-0.1278", "busy")
        at("cid", "not a number", "-0.1", "lost")
        post("/icebreaker/ios/insert_map_chat_username.php", "username" to "ann")
        loggedIn("me")
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 37.4219983; longitude = -122.084; time = System.currentTimeMillis()
        }
        // The fragment uses this last-known GPS fix for the user's own position, which is also
        // where the camera is asserted to centre.
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)

        val home = homeOn(R.id.nav_map)
        val fragment = home.supportFragmentManager.fragments.filterIsInstance<NearbyUsersFragment>().single()
        // Allow: own location uploaded, then the map shows one item per valid location (cid's doesn't parse)
        val asked = shadowOf(home).lastRequestedPermission
        // Only fine location is requested. The test grants it on the application shadow, then
        // delivers the result by calling onRequestPermissionsResult directly.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { json(post("/icebreaker/ios/fetch_user_locations.php")).getJSONArray("locations").length() == 4 }
        // Reading clusterManager may throw before the map has set it up, so runCatching turns that
        // into not ready yet.
        waitFor { fragment.isLocationEnabled && fragment.chatUsers == listOf("ann") && runCatching { fragment.clusterManager.getItems().size == 3 }.getOrDefault(false) }
        assertEquals(listOf("ann", "bob", "me"), fragment.clusterManager.getItems().map { it.details!! }.sorted())
        // The camera target matches the fix's latitude to within 1e-6 degrees.
        assertEquals(37.4219983, fragment.mMap.cameraPosition.target.latitude, 1e-6)

        // marker dialog: name, status, message button only for chat users who aren't me
        val renderer = fragment.clusterManager.renderer!!
        fun open(name: String): View {
            // Markers are found through the renderer's marker map by their item's details, which
            // hold the username.
            val marker = renderer.markerManager.markerMap.entries.single { it.value.details == name }.key
            // onMarkerClick returns true for a handled click, and the dialog it shows is reached
            // from one of its views through rootView.
            assertTrue(fragment.clusterManager.onMarkerClick(marker))
            return ShadowDialog.getLatestDialog().findViewById<View>(R.id.textViewMarkerTitle).rootView
        }
        val ann = open("ann")
        assertEquals("ann", ann.findViewById<TextView>(R.id.textViewMarkerTitle).text.toString())
        assertEquals("Status: coffee?", ann.findViewById<TextView>(R.id.textViewMarkerDescription).text.toString())
        assertTrue(ann.findViewById<ImageView>(R.id.imageViewMarkerMessage).isEnabled)
        assertFalse(open("bob").findViewById<ImageView>(R.id.imageViewMarkerMessage).isEnabled)
        assertFalse(open("me").findViewById<ImageView>(R.id.imageViewMarkerMessage).isEnabled)

        // the chat filter shows only users accepting chat; refresh clears and reloads
        val filter = fragment.requireView().findViewById<Button>(R.id.btnChatFilter)
        filter.performClick()
        waitFor { fragment.clusterManager.getItems().map { it.details } == listOf("ann") }
        // While filtered, the button offers Show All. A second click restores all three items.
        assertEquals("Show All", filter.text.toString())
        filter.performClick()
        waitFor { fragment.clusterManager.getItems().size == 3 }
        fragment.refreshButton.performClick()
        // The button is disabled right after the click. The wait checks that both the items and
        // the drawn markers return to three, so clearing and reloading neither duplicated nor lost
        // any.
        assertFalse(fragment.refreshButton.isEnabled)
        waitFor { fragment.clusterManager.getItems().size == 3 && renderer.markerManager.markerMap.size == 3 }

        // check in: nearby places from the Overpass stand-in, the picked one is recorded
        fragment.requireView().findViewById<Button>(R.id.btnCheckIn).performClick()
        // The title is read null-safely because the latest dialog may be absent, or still an
        // earlier one, while the places request is in flight.
        waitFor { (ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title?.toString() }) == "Pick a nearby place" }
        val pick = ShadowAlertDialog.getLatestAlertDialog()
        val first = shadowOf(pick).items[0].toString()
        shadowOf(pick).clickOnItem(0)
        // The toast follows the pick at once, while the stored status is polled because the server
        // update completes later.
        assertEquals("Checked in at $first", ShadowToast.getTextOfLatestToast())
        waitFor {
            val rows = json(post("/icebreaker/ios/fetch_user_locations.php")).getJSONArray("locations")
            (0 until rows.length()).map { rows.getJSONObject(it) }.any { it.getString("username") == "me" && it.getString("status") == "Checked in at $first" }
        }
        // After the pick, the check-in button is enabled again.
        assertTrue(fragment.checkInButton.isEnabled)

        // only an unnamed bench near the fix: no picker, checked in at the raw location
        val paris = Location(fix).apply { latitude = 48.8556; longitude = 2.2986; time += 1 }
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, paris)
        fragment.requireView().findViewById<Button>(R.id.btnCheckIn).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Checked in at My Location" }
        assertTrue(ShadowToast.showedToast("No nearby places found."))
        // the fix of a check-in lands after the user left the map
        fragment.requireView().findViewById<Button>(R.id.btnCheckIn).performClick()
        // Switching to chat right after the click removes the map fragment before the fix arrives.
        // There is no assertion: the test passes if the late fix throws nothing.
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.chatFragment
        home.supportFragmentManager.executePendingTransactions()
        shadowOf(home.mainLooper).idle()
    }
}
