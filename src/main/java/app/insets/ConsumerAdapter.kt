package app.insets

// app.listeners.ConsumerAdapter as the window-insets listener.
typealias ConsumerAdapter = app.listeners.ConsumerAdapter
