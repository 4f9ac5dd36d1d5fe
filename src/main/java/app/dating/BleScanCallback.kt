/*
 * Receives BLE scan results and passes matching service UUIDs to the listener held by
 * BleScannerManager. Mode 0 checks two sets of UUIDs against the manager's prefix test: those
 * decoded here from the raw advertisement bytes, and the service UUIDs the platform has already
 * parsed. Any other mode checks only the parsed service UUIDs, against the manager's exact
 * knownUuids list. Both modes add to the manager's shared foundUuids set before calling the
 * listener, so each UUID is reported once until that set is cleared.
 */
package app.dating

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * mode is fixed for each instance. BleScannerManager creates one instance with 0 for its
 * foreground callback and one with 1 for its targeted callback.
 */
class BleScanCallback(val scanner: BleScannerManager, val mode: Int) : ScanCallback() {
    override fun onScanFailed(errorCode: Int) {
        when (mode) {
            0 -> Log.e("BluetoothScanner", "❌ Scan failed with error code: $errorCode")
            else -> Log.e("BluetoothScanner", "❌ Targeted scan failed with error code: $errorCode")
        }
    }

    override fun onScanResult(callbackType: Int, result: ScanResult) {
        when (mode) {
            0 -> {
                val scanRecord = result.scanRecord ?: return
                Log.d("BluetoothScanner", "🔍 Scan result: Device=${result.device.address}, RSSI=${result.rssi}")

                val bytes = scanRecord.bytes

                // The raw bytes are parsed here and the platform's serviceUuids are read below. A
                // UUID found both ways reaches the duplicate check twice but is still reported
                // once.
                val advertisedUuids = parseAdvertisementDataFromByteArray(bytes)
                advertisedUuids?.forEach { uuid ->
                    Log.d("BluetoothScanner", "   Found UUID in scan: $uuid")
                    if (scanner.matchesTargetUuid(uuid)) {
                        // add returns false when the UUID is already in the set, so repeated
                        // advertisements don't fire the listener again.
                        if (scanner.foundUuids.add(uuid)) {
                            Log.d("BluetoothScanner", "✅ Found matching UUID: $uuid")
                            scanner.listener?.invoke(uuid.toString())
                        }
                    }
                }

                scanRecord.serviceUuids?.forEach { parcelUuid ->
                    val uuid = parcelUuid.uuid
                    Log.d("BluetoothScanner", "   Found service UUID: $uuid")
                    if (scanner.matchesTargetUuid(uuid)) {
                        if (scanner.foundUuids.add(uuid)) {
                            Log.d("BluetoothScanner", "✅ Found matching service UUID: $uuid")
                            scanner.listener?.invoke(uuid.toString())
                        }
                    }
                }
            }
            else -> {
                val scanRecord = result.scanRecord ?: return
                Log.d("BluetoothScanner", "🎯 Targeted scan result: Device=${result.device.address}, RSSI=${result.rssi}")

                if (scanRecord.serviceUuids != null) {
                    Log.d("BluetoothScanner", "   Service UUIDs found: ${scanRecord.serviceUuids.size}")
                    for (parcelUuid in scanRecord.serviceUuids) {
                        val uuid = parcelUuid.uuid
                        Log.d("BluetoothScanner", "   Found targeted service UUID: $uuid")
                        Log.d("BluetoothScanner", "   Checking if in known list: ${scanner.knownUuids.contains(uuid)}")

                        // Because && short-circuits, UUIDs outside knownUuids are never added to
                        // foundUuids.
                        if (scanner.knownUuids.contains(uuid) && scanner.foundUuids.add(uuid)) {
                            Log.d("BluetoothScanner", "✅ Found known UUID in targeted scan: $uuid")
                            scanner.listener?.invoke(uuid.toString())
                        }
                    }
                } else {
                    Log.d("BluetoothScanner", "   No service UUIDs in this record")
                }
            }
        }
    }

    // Walks the length-type-value records of the advertisement and collects the
    // 128-bit service UUIDs (record types 0x06 and 0x07); null when none were found.
    private fun parseAdvertisementDataFromByteArray(advertisementBytes: ByteArray): List<UUID>? {
        val uuids = ArrayList<UUID>()
        try {
            var offset = 0
            // The loop stops once fewer than three bytes remain; for a 31-byte record it ends when
            // offset reaches 29.
            while (offset < advertisementBytes.size - 2) {
                // Masking with 0xFF turns the signed byte into 0..255, so a length byte of -1
                // reads as 255.
                val len = advertisementBytes[offset++].toInt() and 0xFF
                if (len == 0) break

                val type = advertisementBytes[offset++].toInt() and 0xFF

                when (type) {
                    0x06, 0x07 -> {
                        val serviceListLength = len - 1  // Subtract 1 for the type field

                        // len counts the type byte plus the data, so len - 17 is where the last
                        // whole 16-byte UUID starts. For example, len 17 gives i = 0 only, and len
                        // 33 gives 0 and 16.
                        for (i in 0..len - 17 step 16) {
                            val bb = ByteBuffer.wrap(
                                advertisementBytes.copyOfRange(offset + i, offset + i + 16)
                            ).order(ByteOrder.LITTLE_ENDIAN)
                            // Advertised UUIDs are little-endian, so the first eight bytes are the
                            // least significant half.
                            val low = bb.getLong()
                            val high = bb.getLong()
                            uuids.add(UUID(high, low))
                        }

                        offset += serviceListLength
                    }
                    // UUID lists of these other sizes, and all other record types, are not
                    // decoded; only the offset moves on.
                    0x03, 0x05 -> {
                        offset += len - 1
                    }
                    else -> {
                        offset += len - 1
                    }
                }
            }
        } catch (e: Exception) {
            // If a record's length runs past the end of the array, copyOfRange throws and parsing
            // stops here. The UUIDs already collected are still returned.
            Log.e("BluetoothScanner", "❌ Error parsing scan record: ${e.message}")
        }

        return if (uuids.isEmpty()) null else uuids
    }
}
