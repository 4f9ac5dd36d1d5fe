package com.dravatix

/** The backend's base for [host]; the system property `dravatix.server` (tests, start command) points every host at one server. */
@JvmOverloads
fun serverLink(host: String = "api.example"): String =
    System.getProperty("dravatix.server") ?: "https://$host"
