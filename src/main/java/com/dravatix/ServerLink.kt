package com.dravatix

/**
 * The backend's base for [host]: the code's own host by default; the system property
 * `dravatix.server` (set by the tests and the start command) points every host at one server.
 */
@JvmOverloads
fun serverLink(host: String = "api.example"): String =
    System.getProperty("dravatix.server") ?: "https://$host"
