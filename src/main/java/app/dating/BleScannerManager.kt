/*
 * Holds the scan state that both BleScanCallback instances share: the target prefix, the
 * knownUuids list, the foundUuids set that removes duplicates, and the listener they notify.
 */
package app.dating

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.util.Log
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID
import app.util.LazyHolder
import app.scan.TaskLambda

class BleScannerManager(val context: Context) {

    val adapter = LazyHolder<BluetoothAdapter>(BluetoothScanLambda(this, 0))

    val knownUuids = ArrayList<UUID>()
    var scanning = false

    // UUID prefix to look for
    val uuidPrefix = "07041776"

    val foundUuids = LinkedHashSet<UUID>()

    var listener: FragmentCallbackLambda? = null

    val foregroundCallback = BleScanCallback(this, 0)

    val targetedCallback = BleScanCallback(this, 1)

    var pendingCallback: TaskLambda? = null

    @SuppressLint("MissingPermission")
    fun stopForegroundScan() {
        if (scanning) {
            (adapter.value as BluetoothAdapter).bluetoothLeScanner?.stopScan(foregroundCallback)
            scanning = false
            Log.d("BluetoothScanner", "🔴 Foreground scan stopped")
        }
        // The set is cleared even when no scan was running, so the next scan reports every
        // matching UUID again.
        foundUuids.clear()
    }

    fun matchesTargetUuid(uuid: UUID): Boolean {
        // Only the leading characters are compared, so 07041776-0000-... matches whatever follows.
        val uuidText = uuid.toString().uppercase(Locale.ROOT)
        return uuidText.startsWith(uuidPrefix)
    }

}
