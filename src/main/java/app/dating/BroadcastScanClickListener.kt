/*
 * Handles the two Explore-screen buttons, choosing by the action value: 0 toggles a Bluetooth LE
 * advertisement, and any other value starts a scan. The advertise path reads the adapter, UUID and
 * callback from the fragment's bluetoothAdvertiser and uses fragment.permissionsChecked as its
 * on/off flag. The scan path empties both of the fragment's lists, sets a pending callback on the
 * scanner, and then asks the server for active broadcasters through the shared request queue. Both
 * paths disable the button first and post a delayed runnable that receives the button.
 */
package app.dating

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import app.callbacks.DispatchCallback
import app.callbacks.ResultDispatcher
import app.callbacks.RunnableAdapter
import app.callbacks.DelayedTask
import app.scan.TaskLambda
import app.work2.ContextHelper
import com.dravatix.serverLink
import java.util.UUID

/**
 * The action is fixed at construction, so one instance always takes the same branch; 0 means
 * broadcast, and every other value means scan.
 */
class BroadcastScanClickListener(private val button: Button, private val fragment: ExploreFragment, private val action: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                button.isEnabled = false
                button.text = "Broadcasting..."
                // permissionsChecked works as the toggle here: true takes the stop branch, and
                // false takes the start branch, which sets it to true.
                if (fragment.permissionsChecked) {
                    val advertiser = fragment.bluetoothAdvertiser
                    // The adapter is held as a Lazy, so .value creates or fetches the
                    // BluetoothAdapter on first use. The safe call on bluetoothLeAdvertiser skips
                    // the stop when that property is null.
                    val bluetoothAdapter = (advertiser.bluetoothAdapter as Lazy<*>).value as BluetoothAdapter
                    bluetoothAdapter.bluetoothLeAdvertiser
                        ?.stopAdvertising(advertiser.advertiseCallback as AdvertiseResultCallback)
                    fragment.permissionsChecked = false
                } else {
                    val advertiser = fragment.bluetoothAdvertiser
                    val adapterLazy = advertiser.bluetoothAdapter as Lazy<*>
                    // Advertising starts only while Bluetooth is on, but the flag below is set to
                    // true in either case.
                    if ((adapterLazy.value as BluetoothAdapter).isEnabled) {
                        // Low latency and high TX power make the advertisement as frequent and
                        // far-reaching as the platform allows. Non-connectable means peers can
                        // only see the packet and cannot open a GATT connection.
                        val settings = AdvertiseSettings.Builder()
                            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                            .setConnectable(false)
                            .build()
                        // The packet carries only the service UUID. The device name is left out,
                        // so scanners can find the app by UUID alone.
                        val data = AdvertiseData.Builder()
                            .addServiceUuid(ParcelUuid(advertiser.serviceUuid as UUID))
                            .setIncludeDeviceName(false)
                            .build()
                        (adapterLazy.value as BluetoothAdapter).bluetoothLeAdvertiser
                            ?.startAdvertising(settings, data, advertiser.advertiseCallback as AdvertiseResultCallback)
                    }
                    fragment.permissionsChecked = true
                }
                // The DelayedTask is posted after 120 000 ms, or two minutes, on the main looper,
                // whichever branch ran above.
                android.os.Handler(Looper.getMainLooper()).postDelayed(DelayedTask(button, 6), 120_000)
            }
            else -> {
                button.isEnabled = false
                button.text = "Scanning..."
                val scanner = fragment.bluetoothScanner
                // Any running foreground scan is stopped before the lists are cleared, so old
                // results cannot arrive into the emptied adapters.
                scanner.stopForegroundScan()
                val adapter = fragment.userProfileAdapter
                adapter.userProfiles.clear()
                // notifyDataSetChanged is needed after each clear because both adapters keep
                // direct references to the lists.
                adapter.notifyDataSetChanged()
                val uuidAdapter = fragment.uuidAdapter
                uuidAdapter.items.clear()
                uuidAdapter.notifyDataSetChanged()
                // The callback is set before the Bluetooth check, so it is in place even when the
                // scan request below is never sent.
                scanner.pendingCallback = TaskLambda(fragment, 3)
                if (!(scanner.adapter.value as BluetoothAdapter).isEnabled) {
                    Toast.makeText(scanner.context, "Please enable Bluetooth to start scanning.", Toast.LENGTH_SHORT).show()
                } else {
                    Log.d("BluetoothScanner", "🌐 Fetching active broadcasters from server...")
                    val scanTask = BluetoothScanLambda(scanner, 1)
                    // The same BluetoothScanLambda goes into both the success wrapper and the
                    // error wrapper, so either server outcome reaches that scanner task.
                    ContextHelper.getRequestQueue(scanner.context).add(EmailParamsRequest(
                        1,
                        serverLink("server.example") + "/icebreaker/ios/get_active_broadcasters.php",
                        DispatchCallback(3, scanner, scanTask),
                        ResultDispatcher(scanTask, 7),
                        0
                    ))
                }
                Log.d("ExploreFragment", "📡 Foreground scan started")
                // The RunnableAdapter runs after 10 000 ms with the fragment and the button. This
                // is a much shorter delay than the 120 000 ms on the broadcast path.
                android.os.Handler(Looper.getMainLooper()).postDelayed(RunnableAdapter(5, fragment, button), 10_000)
            }
        }
    }
}
