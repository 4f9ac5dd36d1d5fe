/*
 * Each add writes one object with a new Gson straight into writer and returns this for chaining.
 * Call flush to push buffered output out.
 */
package encoding

import com.google.gson.Gson
import java.io.Writer

/** Writes objects as JSON to [writer] (configuration as in [JsonEncoderConfig]); [flush] flushes it. */
class JsonValueObjectEncoderContext(@JvmField val writer: Writer, objectEncoders: Any?, valueEncoders: Any?, fallbackEncoder: Any?, ignoreNullValues: Boolean) {
    fun add(o: Any?): JsonValueObjectEncoderContext {
        Gson().toJson(o, writer)
        return this
    }

    fun flush() {
        writer.flush()
    }
}
