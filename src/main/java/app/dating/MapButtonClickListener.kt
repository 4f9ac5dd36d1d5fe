package app.dating

import android.Manifest
import android.os.RemoteException
import android.view.View
import android.widget.Toast
import app.callbacks.DelayedTask
import app.callbacks.ResultDispatcher

/**
 * action 0 refreshes the map. Any other value checks in at the current location.
 */
class MapButtonClickListener(val fragment: NearbyUsersFragment, val action: Int) :
    View.OnClickListener {
    @Override
    override fun onClick(v: View?) {
        when (this.action) {
            0 -> {
                // Refresh the map; mMap is lateinit and may not be set yet
                val mapInitialized = runCatching { this.fragment.mMap }.isSuccess
                // Repeat taps do nothing while isMapReady is true. It is set here and the button
                // disabled until DelayedTask runs 10 000 ms later.
                if (!this.fragment.isMapReady && mapInitialized) {
                    this.fragment.isMapReady = true
                    this.fragment.refreshButton.isEnabled = false
                    val map = this.fragment.mMap
                    // Clear the map through its delegate
                    try {
                        val delegate: W1.a_2 = map.l as f2.e_2
                        delegate.f(delegate.d(), 14)
                    } catch (e: RemoteException) {
                        // The RemoteException is rethrown wrapped, so the user and location loads
                        // below are not started.
                        throw O1.b_2(e)
                    }

                    this.fragment.loadAllChatUsers()
                    this.fragment.requestLocationUpdates()
                    this.fragment.refreshButton.postDelayed(DelayedTask(fragment, 8), 10000L)
                }
            }

            else -> {
                // Check-in action
                if (!this.fragment.isCheckingIn) {
                    // Blocks repeat check-ins. Nothing in this listener resets the flag or
                    // re-enables the button.
                    this.fragment.isCheckingIn = true
                    this.fragment.checkInButton.isEnabled = false
                    // 0 equals PackageManager.PERMISSION_GRANTED.
                    val fineLocationGranted: Boolean = F.b_2.a(this.fragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == 0
                    if (!fineLocationGranted) {
                        Toast.makeText(
                            this.fragment.requireContext(),
                            "Location permission not granted",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        val client = this.fragment.fusedLocationClient
                        val request = M1.k_2()
                        request.c = true
                        request.e = i3.e_2.l
                        request.d = 2414
                        // The location result goes to MapLocationHandler action 0, which queries
                        // nearby amenities.
                        client.b(0, request.a())
                            .b(k2.n_2.a, ResultDispatcher(MapLocationHandler(fragment, 0), 14))
                    }

                    // Runs whether or not the permission was granted.
                    this.fragment.requestLocationUpdates()
                }
            }
        }
    }
}
