/*
 * Runnable that starts one fresh UUID assignment, and so one new network request, on the given
 * BluetoothUuidAssigner each time it runs.
 */
package app.dating

/**
 * Both action values assign a new Bluetooth UUID.
 */
class BluetoothUuidRetryTask(val sender: BluetoothUuidAssigner, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                sender.assignBluetoothUuid()
            }

            else -> {
                sender.assignBluetoothUuid()
            }
        }
    }
}
