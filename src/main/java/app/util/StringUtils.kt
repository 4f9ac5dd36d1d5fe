package app.util

/** text.StringUtils under the name the callers use. */
typealias StringUtils = text.StringUtils
