/*
 * Holds the BLE advertising pieces for one context. On creation it asks the server for this user's
 * service UUID, using the email stored in the UserProfile preferences. The request is queued, so
 * construction returns before the UUID is known. The three getters only read lateinit fields, and
 * reading one before it is assigned throws UninitializedPropertyAccessException.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseCallback
import android.content.Context
import app.dating.BluetoothUuidResponseHandler
import app.dating.ServerRequest
import app.work2.ContextHelper
import java.util.UUID

/** The Nearby tab's BLE advertiser state: the adapter, this user's service UUID (fetched from the server) and the advertise callback. */
class BluetoothAdvertiser(val context: Context) {
    lateinit var lazy: Lazy<BluetoothAdapter>
    lateinit var uuid: UUID
    lateinit var callback: AdvertiseCallback

    val bluetoothAdapter: Lazy<BluetoothAdapter> get() = lazy
    val serviceUuid: UUID get() = uuid
    val advertiseCallback: AdvertiseCallback get() = callback

    init {
        // A missing email is sent as an empty string.
        val email = context.getSharedPreferences("UserProfile", Context.MODE_PRIVATE).getString("email", "") ?: ""
        // Only a valid UUID from the reply becomes this binding's own; the app-wide default is left as it is.
        val handler = BluetoothUuidResponseHandler { own, _ -> runCatching { uuid = UUID.fromString(own) } }
        ContextHelper.getRequestQueue(context).add(ServerRequest(email, handler, handler))
    }
}
