@file:Suppress("UNUSED_TYPEALIAS_PARAMETER")
package app.consumer

// app.listeners.ConsumerAdapter under the name (and type argument) these callers use.
typealias ConsumerAdapter<T> = app.listeners.ConsumerAdapter

fun ConsumerAdapter(kind: Int): app.listeners.ConsumerAdapter = app.listeners.ConsumerAdapter(kind)
