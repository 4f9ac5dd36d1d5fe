/*
 * Builds a Volley POST to a fixed upload endpoint, with a body of one multipart part that holds
 * the raw JPEG bytes. getHeaders puts the stored boundary into Content-Type, and getBody uses the
 * same boundary to frame the part, so the two must agree. The server's reply is decoded as UTF-8
 * and delivered as a plain String. Only the error listener is passed to Volley.
 */
package app.dating

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.dravatix.serverLink
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.HashMap

/**
 * Posts one JPEG as the multipart/form-data part "file". Every mode value builds the same
 * headers and body.
 */
class ImageUploadRequest(boundary: String, private val fileName: String, private val imageBytes: ByteArray, listener: Response.ErrorListener, private val mode: Int) :
    Request<String>(
        Request.Method.POST,
        serverLink("media.example") + "/api/ios/upload_image.php",
        listener
    ) {
    /**
     * Multipart framing needs CRLF line endings, so a bare newline could keep the server from
     * finding the part boundaries.
     */
    private val LINE_FEED = "\r\n"
    /**
     * Assigned in init. It must not appear anywhere in the image bytes, or the server would split
     * the body there.
     */
    private val boundary: String

    override fun getHeaders(): Map<String, String> {
        when (mode) {
            0 -> {
                // Set headers explicitly
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "multipart/form-data; boundary=$boundary" // Specify the content type
                return headers
            }

            else -> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "multipart/form-data; boundary=$boundary" // Specify the content type
                return headers
            }
        }
    }
    @Throws
            (IOException::class)
    /**
     * Kotlin's toByteArray encodes the header and tail text as UTF-8 by default.
     */
    override fun getBody(): ByteArray {
        when (mode) {
            0 -> {
                val outputStream = ByteArrayOutputStream()
                // This is the closing delimiter. The leading CRLF ends the image data, and the
                // trailing dashes mark the last part, so the boundary "xyz" gives \r\n--xyz--\r\n.
                val tail = ("\r\n--" + boundary + "--" + "\r\n").toByteArray()
                // This part header holds the opening delimiter, a disposition with field "file"
                // and the given file name, and the JPEG content type. It ends with a blank line
                // (two CRLFs), which must come before the raw bytes.
                val formFieldHeader = ("--" + boundary + LINE_FEED +
                        "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" +
                        LINE_FEED +
                        "Content-Type: image/jpeg" +
                        LINE_FEED +
                        LINE_FEED).toByteArray()
                outputStream.write(formFieldHeader)
                outputStream.write(imageBytes)
                outputStream.write(tail)
                return outputStream.toByteArray()
            }

            else -> {
                val outputStream = ByteArrayOutputStream()
                val tail = ("\r\n--" + boundary + "--" + "\r\n").toByteArray()
                val formFieldHeader = ("--" + boundary + LINE_FEED +
                        "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" +
                        LINE_FEED +
                        "Content-Type: image/jpeg" +
                        LINE_FEED +
                        LINE_FEED).toByteArray()
                outputStream.write(formFieldHeader)
                outputStream.write(imageBytes)
                outputStream.write(tail)
                return outputStream.toByteArray()
            }
        }
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        when (mode) {
            0 -> {
                // A null body decodes to an empty string. A null cache entry means Volley does not
                // cache the reply.
                val parsed = String(response.data ?: ByteArray(0), StandardCharsets.UTF_8)
                return Response.success(parsed, null)
            }

            else -> {
                val parsed = String(response.data ?: ByteArray(0), StandardCharsets.UTF_8)
                return Response.success(parsed, null)
            }
        }
    }
    override fun deliverResponse(response: String?) {
        when (mode) {
            0 -> {
                val fileUrl = response
            }

            else -> {
                val fileUrl = response
            }
        }
    }

    init {
        this.boundary = boundary
    }

}
