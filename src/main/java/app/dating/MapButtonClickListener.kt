/*
 * Handles clicks on the map screen's two buttons, with the action code choosing refresh (0) or
 * check-in (any other value). Each path checks a fragment flag, sets it and disables its button
 * before working, so repeated taps do nothing while the flag stays set. A check-in with
 * fine-location permission passes the last known location to MapLocationHandler action 0, which
 * looks up nearby places.
 */
package app.dating

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.callbacks.DelayedTask
import app.callbacks.ResultDispatcher
import com.google.android.gms.tasks.TaskExecutors

class MapButtonClickListener(val fragment: NearbyUsersFragment, val action: Int) :
    View.OnClickListener {
    @Override
    override fun onClick(v: View?) {
        when (this.action) {
            0 -> {
                // Refresh the map; mMap is lateinit and may not be set yet
                val mapInitialized = runCatching { this.fragment.mMap }.isSuccess
                // isMapReady works as the in-progress guard: the branch runs only while it is
                // false and sets it to true at once.
                if (!this.fragment.isMapReady && mapInitialized) {
                    this.fragment.isMapReady = true
                    this.fragment.refreshButton.isEnabled = false
                    val map = this.fragment.mMap
                    // Clear the map
                    map.clear()

                    this.fragment.loadAllChatUsers()
                    this.fragment.requestLocationUpdates()
                    // Schedules DelayedTask code 8 on the refresh button's handler 10000 ms later.
                    this.fragment.refreshButton.postDelayed(DelayedTask(fragment, 8), 10000L)
                }
            }

            else -> {
                // Check-in action
                if (!this.fragment.isCheckingIn) {
                    this.fragment.isCheckingIn = true
                    this.fragment.checkInButton.isEnabled = false
                    val fineLocationGranted: Boolean = ContextCompat.checkSelfPermission(this.fragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    // Without the permission only a toast is shown, but requestLocationUpdates
                    // below is still called.
                    if (!fineLocationGranted) {
                        Toast.makeText(
                            this.fragment.requireContext(),
                            "Location permission not granted",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        val client = this.fragment.fusedLocationClient
                        // lastLocation may deliver null, which MapLocationHandler action 0 answers
                        // with a toast; only success is listened for, so a failed task reaches no
                        // handler.
                        client.lastLocation
                            .addOnSuccessListener(TaskExecutors.MAIN_THREAD, ResultDispatcher(MapLocationHandler(fragment, 0), 14))
                    }

                    this.fragment.requestLocationUpdates()
                }
            }
        }
    }
}
