package app.config

/** App-wide constants. */
object AppConstants {
    /** The BLE service UUID advertised until this user's own one is known (app.bluetooth.ProfileBinding fetches it). */
    @JvmField
    var serviceUuid = "07041776-0000-1000-8000-00805F9B34FB"
}
