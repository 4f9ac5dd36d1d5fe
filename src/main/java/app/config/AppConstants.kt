/*
 * Holds one mutable global; @JvmField makes it a plain static field that any code may overwrite.
 */
package app.config

/** App-wide constants: the BLE service UUID advertised until app.bluetooth.BluetoothAdvertiser fetches this user's own. */
object AppConstants {
    @JvmField
    var serviceUuid = "07041776-0000-1000-8000-00805F9B34FB"
}
