package strings

/** text.StringUtils under the name the callers use. */
typealias StringUtils = text.StringUtils
