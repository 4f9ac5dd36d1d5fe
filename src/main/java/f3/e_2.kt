package f3

import com.google.gson.Gson
import java.io.Writer

/** Writes objects as JSON to [b] (configuration as in [d_2]); [h] flushes it. */
class e_2(@JvmField val b: Writer, a: Any?, encoders: Any?, fallback: Any?, ignoreNullValues: Boolean) {
    fun f(o: Any?): e_2 {
        Gson().toJson(o, b)
        return this
    }

    fun h() {
        b.flush()
    }
}
