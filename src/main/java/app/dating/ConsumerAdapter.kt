package app.dating

// app.listeners.ConsumerAdapter under the name ServerRequest uses.
typealias ConsumerAdapter = app.listeners.ConsumerAdapter
