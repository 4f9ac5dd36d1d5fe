/*
 * Holds a named byte payload with a MIME type, JPEG by default.
 */
package app.dating

data class DataPart(val fileName: String, val data: ByteArray, val type: String = "image/jpeg")
