/*
 * A zero-argument function object whose action code picks one of two jobs for a BleScannerManager:
 * action 0 looks up the device's Bluetooth adapter, and any other value starts an unfiltered
 * low-latency BLE scan and schedules its stop.
 */
package app.dating

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class BluetoothScanLambda(val scanner: BleScannerManager, val action: Int) :
    () -> Any? {
    @Override
    override fun invoke(): Any? {
        when (action) {
            0 -> {
                // A null result from the service lookup makes the cast throw.
                return (scanner.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            }
            else -> {
                    // A report delay of 0 delivers each result at once instead of batching.
                    val scanSettings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build()

                scanner.run {
                    Log.d(
                        "BluetoothScanner",
                        "📌 Starting general scan to detect all devices with prefix"
                    )
                    // knownUuids only changes the log here; the scan started below is the same
                    // either way.
                    if (knownUuids.isNotEmpty()) {
                        Log.d(
                            "BluetoothScanner",
                            "📌 Also tracking ${knownUuids.size} targeted UUIDs from server"
                        )
                    }

                    // An empty filter list lets every advertising device reach foregroundCallback;
                    // the start is skipped when bluetoothLeScanner is null.
                    adapter.value.bluetoothLeScanner?.startScan(emptyList(), scanSettings,  foregroundCallback)

                    // ScanStopTask checks this flag before it stops anything.
                    scanning = true
                    Log.d(
                        "BluetoothScanner",
                        "🟢 Foreground scan started (general + target detection)"
                    )
                }

                // Auto-stop after 2 seconds
                Handler(Looper.getMainLooper()).postDelayed(ScanStopTask(scanner, 1), 2000L)
                return Unit
            }
        }
    }
}
