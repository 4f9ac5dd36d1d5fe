/*
 * Parses the reply by reading the whole reader as one JSON object; a missing nextRequestWaitMillis
 * gives 0.
 */
package transport

import org.json.JSONObject
import java.io.Reader

/** The CCT backend's reply: [nextRequestWaitMillis]. */
class LogResponse(@JvmField val nextRequestWaitMillis: Long) {
    companion object {
        @JvmStatic
        fun fromJson(reader: Reader): LogResponse = LogResponse(JSONObject(reader.readText()).optLong("nextRequestWaitMillis", 0L))
    }
}
