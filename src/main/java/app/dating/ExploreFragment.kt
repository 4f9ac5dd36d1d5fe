/*
 * A screen that lists user profiles and wires Bluetooth advertising and scanning to two buttons.
 * onCreateView builds everything: the advertiser with the service UUID from AppConstants, the list
 * adapter with swipe handling, and the scanner, whose results come back through
 * FragmentCallbackLambda. onResume asks for the runtime permissions that Bluetooth needs on the
 * running Android version, and onPause stops the foreground scan. The lateinit fields are set only
 * in onCreateView, so they must not be read before the view exists.
 */
package app.dating

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID
import app.bluetooth.BluetoothAdvertiser
import app.config.AppConstants
import app.scan.TaskLambda
import app.util.LazyHolder
import com.dravatix.R

class ExploreFragment : Fragment() {
    lateinit var bluetoothScanner: BleScannerManager
    lateinit var uuidAdapter: MultiTypeAdapter
    lateinit var bluetoothAdvertiser: BluetoothAdvertiser
    lateinit var profileRecyclerView: RecyclerView

    lateinit var userProfileAdapter: ImageAdapter
    var permissionsChecked = false
    lateinit var username: String

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.explore_framgent, viewGroup, false)

        // Reads the stored username from the private UserProfile preferences and falls back to N/A
        // when none is saved.
        username = requireContext().getSharedPreferences("UserProfile", 0).getString("username", "N/A").toString()
        bluetoothAdvertiser = BluetoothAdvertiser(requireContext())
        bluetoothAdvertiser.lazy = LazyHolder(TaskLambda(bluetoothAdvertiser, 1))
        // Throws IllegalArgumentException at view creation if AppConstants.serviceUuid is not a
        // valid UUID string.
        bluetoothAdvertiser.uuid = UUID.fromString(AppConstants.serviceUuid)
        bluetoothAdvertiser.callback = AdvertiseResultCallback()

        uuidAdapter = MultiTypeAdapter(mutableListOf())
        profileRecyclerView = rootView.findViewById(R.id.recyclerview)
        userProfileAdapter = ImageAdapter(ArrayList<UserProfile>())
        profileRecyclerView.adapter = userProfileAdapter
        profileRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Swipes on rows go to ProfileListCallback, which opens the block or report dialog for
        // that profile.
        ItemTouchHelper(ProfileListCallback(this)).attachToRecyclerView(profileRecyclerView)

        bluetoothScanner = BleScannerManager(requireContext())
        bluetoothScanner.listener = FragmentCallbackLambda(this, 2)

        val scanForegroundButton = rootView.findViewById<Button>(R.id.scanForegroundButton)
        // Both buttons share one listener class; the last argument, 0 or 1, tells the listener
        // which button it serves.
        scanForegroundButton.setOnClickListener(BroadcastScanClickListener(scanForegroundButton, this, 0))
        val scanBackgroundButton = rootView.findViewById<Button>(R.id.scanBackgroundButton)
        scanBackgroundButton.setOnClickListener(BroadcastScanClickListener(scanBackgroundButton, this, 1))

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // API 31 and up use the split Bluetooth permissions; older versions need fine location to
        // scan.
        if (Build.VERSION.SDK_INT >= 31) {

            var allGranted = true
            for (permission in bluetoothPermissions) {
                // One denial is enough to ask again.
                if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }

            if (!allGranted) {
                // Asks for the whole list again even if only one permission is missing; request
                // code 1001 is matched in onRequestPermissionsResult.
                requestPermissions(
                    bluetoothPermissions,
                    1001
                )
            }
        } else if (ContextCompat.checkSelfPermission(
                requireContext(), "android.permission.ACCESS_FINE_LOCATION"
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                1001
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops scanning while the screen is not visible; nothing here restarts it on resume.
        bluetoothScanner.stopForegroundScan()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is only logged; a denial has no handling here, and the check repeats on the
        // next resume.
        if (requestCode == 1001 && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            Log.d("ExploreFragment", "✅ Bluetooth permissions granted")
        }
    }

    /**
     * Declared after the methods but set at construction, so it is ready before onResume runs.
     */
    val bluetoothPermissions: Array<String> = arrayOf(
        "android.permission.BLUETOOTH_ADVERTISE",
        "android.permission.BLUETOOTH_SCAN",
        "android.permission.BLUETOOTH_CONNECT"
    )
}
