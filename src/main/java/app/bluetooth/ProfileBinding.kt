package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseCallback
import android.content.Context
import app.config.AppConstants
import app.work2.ContextHelper
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravatix.serverLink
import org.json.JSONObject
import java.util.UUID

/** The Nearby tab's BLE advertiser state: the adapter, this user's service UUID (fetched from the server) and the advertise callback. */
class ProfileBinding(val context: Context) {
    lateinit var lazy: Lazy<BluetoothAdapter>
    lateinit var uuid: UUID
    lateinit var callback: AdvertiseCallback

    val bluetoothAdapter: Lazy<BluetoothAdapter> get() = lazy
    val serviceUuid: UUID get() = uuid
    val advertiseCallback: AdvertiseCallback get() = callback

    init {
        val email = context.getSharedPreferences("UserProfile", Context.MODE_PRIVATE).getString("email", "") ?: ""
        val request = object : StringRequest(Request.Method.POST,
            serverLink("backend.example") + "/icebreaker/ios/fetch_bluetooth_uuid.php",
            Response.Listener { response ->
                val json = runCatching { JSONObject(response) }.getOrNull()
                val own = if (json?.optString("status") == "success") runCatching { UUID.fromString(json.getString("uuid")) }.getOrNull() else null
                if (own != null) {
                    AppConstants.serviceUuid = own.toString()
                    uuid = own
                }
            },
            Response.ErrorListener { }) {
            override fun getParams(): MutableMap<String, String> = hashMapOf("email" to email)
        }
        ContextHelper.getRequestQueue(context).add(request)
    }
}
