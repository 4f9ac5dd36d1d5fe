/*
 * Declares the byte-level reads that header parsing uses, plus a fixed-message IOException for a
 * header that is cut short.
 */
package imageheader

import java.io.IOException

/** The image header ended before the bytes asked for. */
class EndOfStreamException : IOException("Unexpectedly reached end of a file")

/** Reads an image header's bytes. */
interface InputReader {
    fun skipBytes(total: Long): Long
    fun readBytes(length: Int, buffer: ByteArray): Int
    fun readByte(): Short
    fun readUnsignedShort(): Int
}
