/*
 * Runs one of several unrelated zero-argument actions chosen by kind, casting target to the type
 * that branch expects. Some branches return a value: a Key array sized to a flow array, a
 * Bluetooth adapter, a request queue or a checked preferences file. Others return Unit after a
 * side effect, such as starting a targeted BLE scan, showing a sign-up dialog or dropping a path
 * from FileCacheRegistry. The final branch builds a ConfiguredDatabaseHelper from a
 * DatabaseConfig. A target whose type does not match kind fails with ClassCastException.
 */
package app.scan

import app.dating.ExploreFragment
import app.dating.GenericClickListener
import app.dating.ScanStopTask
import storage.FileCacheRegistry
import app.work2.ContextHelper
import text.StringUtils
import database.DatabaseConfig
import database.ConfiguredDatabaseHelper
import kotlinx.coroutines.flow.Flow
import app.bluetooth.BluetoothAdvertiser

import android.app.AlertDialog
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import android.widget.Toast

import com.dravatix.DatingFragment
import com.dravatix.PreviewFragment
import com.dravatix.SignUpActivity

import java.io.File

import kotlin.jvm.internal.Lambda
import kotlin.time.AbstractLongTimeSource

class TaskLambda(
    val target: Any?,
    val kind: Int
) : Lambda<Any?>(0), Function0<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {
        // Gives one null Key slot for each combined flow; FlowWrapper mode 0 hands this lambda to
        // CollectBlock.
        0 -> arrayOfNulls<Key>((target as Array<Flow<*>>).size)
        1 -> ((target as BluetoothAdvertiser).context
            .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
            .adapter
        2 -> ContextHelper.getRequestQueue((target as DatingFragment).requireContext())
        3 -> {
            Log.d("ExploreFragment", "✅ General scan complete! Starting targeted scan...")
            with(target as ExploreFragment) {
                bluetoothScanner.let { scanner ->
                    Log.d("ExploreFragment", "📊 Known UUIDs from server: ${scanner.knownUuids.size}")
                    // When Bluetooth is off, only a toast is shown, so no scan starts and no stop
                    // task is posted.
                    if (!scanner.adapter.value.isEnabled) {
                        Toast.makeText(
                            scanner.context,
                            "Please enable Bluetooth to start targeted scanning.",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        val uuids = scanner.knownUuids
                        // One filter is built per known UUID, so with no UUIDs the branch logs a
                        // warning and starts no scan.
                        if (uuids.isEmpty()) {
                            Log.w("BluetoothScanner", "⚠️ No known UUIDs from server for targeted scan")
                        } else {
                            Log.d("BluetoothScanner", "🎯 Starting targeted scan for ${uuids.size} known UUIDs")
                            // Low-latency mode with a report delay of 0 delivers each result at
                            // once instead of in batches.
                            val settings = ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                .setReportDelay(0L)
                                .build()
                            val filters = uuids.map { uuid ->
                                ScanFilter.Builder()
                                    .setServiceUuid(ParcelUuid(uuid))
                                    .build()
                            }
                            // The safe call skips startScan when bluetoothLeScanner is null, but
                            // the flag and the stop task below run either way.
                            scanner.adapter.value.bluetoothLeScanner?.startScan(filters, settings, scanner.targetedCallback)
                            scanner.scanning = true
                            Log.d("BluetoothScanner", "🎯 Targeted scan started with ${filters.size} filters")
                            // ScanStopTask kind 0 is posted on the main looper to run 5000 ms
                            // after the scan is started.
                            Handler(Looper.getMainLooper()).postDelayed(
                                ScanStopTask(scanner, 0),
                                5000L
                            )
                        }
                    }
                }
            }
            Unit
        }
        4 -> ContextHelper.getRequestQueue((target as PreviewFragment).requireContext())
        5 -> (target as SignUpActivity).let { activity ->
            AlertDialog.Builder(activity)
                .setTitle("Success")
                .setMessage("User added successfully.\nPlease login with your email and password.")
                .setCancelable(false)
                .setPositiveButton("OK", GenericClickListener(activity, 6))
                .show()
            Unit
        }
        6 -> {
            // The removal runs under FileCacheRegistry.lock, so it cannot interleave with other
            // code that holds the same lock.
            synchronized(FileCacheRegistry.lock) {
                FileCacheRegistry.files.remove((target as File).absolutePath)
            }
            Unit
        }
        // The file comes from the supplied function, and its extension must be preferences_pb. For
        // example, settings.preferences_pb passes, but settings.pb throws IllegalStateException.
        7 -> (target as () -> File).invoke().let { file ->
            val extension = StringUtils.substringAfterLastDot(file.name, "")
            if (extension != "preferences_pb") {
                throw IllegalStateException(
                    "File extension for file: $file does not match required extension " +
                        "for Preferences file: preferences_pb"
                )
            }
            file.absoluteFile
        }
        8 -> {
            // Only the receiver type is checked; the reading is always zero.
            target as AbstractLongTimeSource
            0L
        }
        // Calls the supplied function and returns its result unchanged.
        9 -> (target as () -> Any?).invoke()
        else -> (target as DatabaseConfig).let { cfg ->
            val dbName = cfg.name
            val ctx = cfg.context
            // When a name is set and noBackup is true, the path becomes absolute under
            // noBackupFilesDir. For example, app.db resolves to noBackupFilesDir/app.db.
            if (dbName != null && cfg.noBackup) {
                ConfiguredDatabaseHelper(
                    ctx,
                    File(ctx.noBackupFilesDir, dbName).absolutePath,
                    database.DbRefHolder(16),
                    cfg.corruptionHandler,
                    cfg.allowRecovery
                )
            } else {
                // Otherwise the name, which may be null, is passed through unchanged. In both
                // cases walEnabled is applied to the helper before it is returned.
                ConfiguredDatabaseHelper(
                    ctx,
                    dbName,
                    database.DbRefHolder(16),
                    cfg.corruptionHandler,
                    cfg.allowRecovery
                )
            }.also { it.setWriteAheadLoggingEnabled(cfg.walEnabled) }
        }
    }
}
