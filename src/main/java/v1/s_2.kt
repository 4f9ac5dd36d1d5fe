package v1

import org.json.JSONObject
import java.io.Reader

/** The CCT backend's reply: [a] = nextRequestWaitMillis. */
class s_2(@JvmField val a: Long) {
    companion object {
        @JvmStatic
        fun a(reader: Reader): s_2 = s_2(JSONObject(reader.readText()).optLong("nextRequestWaitMillis", 0L))
    }
}
