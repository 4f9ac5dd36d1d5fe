/*
 * A Runnable posted to end a BleScannerManager scan: action 0 stops the targeted scan through
 * targetedCallback and clears scanning itself, while any other value calls stopForegroundScan and
 * then pendingCallback.
 */
package app.dating

import android.util.Log

class ScanStopTask(val scanner: BleScannerManager, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                // Stop targeted scan
                scanner.run {
                    if (scanning) {
                        Log.d("BluetoothScanner", "⏱️ Auto-stopping targeted scan after 10 seconds")
                        if (scanning) {
                            adapter.value.bluetoothLeScanner?.stopScan(targetedCallback)
                            scanning = false
                            Log.d("BluetoothScanner", "🔴 Targeted scan stopped")
                        }
                    }
                }
            }
            else -> {
                // Stop general foreground scan
                scanner.apply {
                    if (scanning) {
                        Log.d("BluetoothScanner", "⏱️ Auto-stopping scan after 10 seconds")
                        stopForegroundScan()
                        // pendingCallback runs only when a scan was still active here; if scanning
                        // was already false it is not called.
                        pendingCallback?.invoke()
                    }
                }
            }
        }
    }
}
