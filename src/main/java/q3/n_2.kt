package q3

import java.io.OutputStream

/** Writes messaging client events (Firebase's event encoder); [a] is the shared instance. */
class n_2 {
    fun q(event: r3.e_2, stream: OutputStream) {
        stream.write(event.bytes)
    }

    companion object {
        @JvmField
        val a = n_2()
    }
}
