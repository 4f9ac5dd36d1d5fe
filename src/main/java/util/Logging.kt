/*
 * tag("Uploader") gives "TRuntime.Uploader"; warn passes name to the runtime logger unprefixed.
 */
package util

/** transport-runtime's logging: tags are prefixed with "TRuntime.". */
object Logging {
    @JvmStatic
    fun tag(name: String): String = "TRuntime.$name"

    @JvmStatic
    fun warn(name: String, message: String, arg: Any?) {
        com.google.android.datatransport.runtime.logging.Logging.w(name, message, arg)
    }
}
