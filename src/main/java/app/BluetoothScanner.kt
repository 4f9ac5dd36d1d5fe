package app

/** The BLE scan state under the name C1.l_2 uses. */
typealias BluetoothScanner = app.dating.BleScannerManager
