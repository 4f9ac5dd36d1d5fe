package app.callbacks

// The other names callers use for DispatchCallback, ResultDispatcher and DelayedTask.
typealias ResponseListenerAdapter = DispatchCallback
typealias ErrorListenerAdapter = ResultDispatcher
typealias ViewRunnable = DelayedTask
typealias DelayedNotificationStart = DelayedTask
typealias FirstLoadTask = DelayedTask
