package wrappers

/** The BLE advertiser state (TaskLambda kind 1 reads its context) under the name TaskLambda uses. */
typealias ContextHolder = app.bluetooth.BluetoothAdvertiser
