/*
 * Builds a Volley POST that uploads a dating profile as a multipart/form-data body. Text fields
 * come from the profile, while images are read from the fragment's photo URI list, downscaled and
 * JPEG-compressed. getBody writes the text parts, then the image parts, then the closing boundary
 * into one byte buffer, and the boundary is fixed when the request is constructed so the content
 * type and body agree. A parsed response goes to the callback's onResponse; failures reach the
 * error listener through Volley.
 */
package app.dating

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.callbacks.DispatchCallback
import app.storage.EventStoreTask
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.dravatix.serverLink
import com.dravatix.SetupFragment
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.net.URL

class ProfileUploadRequest(
    val profile: DatingUserProfile,
    val fragment: SetupFragment,
    private val callback: EventStoreTask,
    errorListener: DispatchCallback
) : Request<NetworkResponse>(
    Request.Method.POST,
    serverLink("profiles.example") + "/icebreaker/ios/save_dating_profile.php",
    errorListener
) {
    /**
     * Built once per request from the clock; the server splits the body on this string, so no
     * part's content may contain it.
     */
    private val boundary = "volleyBoundary-${System.currentTimeMillis()}"

    override fun getBodyContentType(): String {
        return "multipart/form-data;boundary=$boundary"
    }

    /**
     * Only these six text fields are sent; profile.photos is not among them, since images are
     * taken from the fragment instead.
     */
    override fun getParams(): Map<String, String> {
        return hashMapOf(
            "name" to profile.name,
            "age" to profile.age.toString(),
            "height" to profile.height,
            "bio" to profile.bio,
            "gender" to profile.gender,
            "preference" to profile.preference
        )
    }

    override fun getBody(): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Text goes through this buffered writer while image bytes go straight to the underlying
        // stream, so the writer is flushed before each raw write to keep the bytes in order.
        val writer = BufferedWriter(byteArrayOutputStream.writer(Charsets.UTF_8))

        // Write normal key-value form fields
        for ((key, value) in params) {
            writer.write("--$boundary\r\n")
            writer.write("Content-Disposition: form-data; name=\"$key\"\r\n\r\n")
            writer.write("$value\r\n")
        }

        // mutableMapOf keeps insertion order, so image parts are written in index order.
        val imageDataMap = mutableMapOf<String, DataPart>()
        // Each URI is handled on its own: a failure is logged and skipped so the rest still
        // upload, and part names keep the original index, so a skipped image leaves a gap such as
        // images[0] followed by images[2].
        fragment.photoUriList.forEachIndexed { index, uri ->
            try {
                // Load the actual bitmap (from file, content, or HTTP(S) URI)
                val bitmap = when (uri?.scheme) {
                    "file", "content" -> {
                        val stream = fragment.requireContext().contentResolver.openInputStream(uri!!)
                        BitmapFactory.decodeStream(stream).also { stream?.close() }
                    }
                    "http", "https" -> {
                        val url = URL(uri.toString())
                        val connection = url.openConnection()
                        connection.connect()
                        val stream = connection.getInputStream()
                        BitmapFactory.decodeStream(stream).also { stream.close() }
                    }
                    else -> null
                }

                // Resize and compress the image
                if (bitmap != null) {
                    val width = bitmap.width
                    val height = bitmap.height
                    val maxSize = 800

                    // Scales so the longer side becomes 800 px, enlarging small images too:
                    // 1600x1200 gets scale 0.5 and becomes 800x600, and 400x300 gets scale 2 and
                    // also becomes 800x600.
                    val scale = maxSize.toFloat() / maxOf(width, height)
                    val newWidth = (width * scale).toInt()
                    val newHeight = (height * scale).toInt()

                    val resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)

                    val output = ByteArrayOutputStream().apply {
                        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, this)
                    }.toByteArray()

                    imageDataMap["images[$index]"] = DataPart("profile_$index.jpg", output)
                }
            } catch (e: Exception) {
                Log.e("Upload", "Failed to process image $uri: ${e.localizedMessage}")
            }
        }

        // Write image parts
        for ((key, imagePart) in imageDataMap) {
            writer.write("--$boundary\r\n")
            writer.write("Content-Disposition: form-data; name=\"$key\"; filename=\"${imagePart.fileName}\"\r\n")
            writer.write("Content-Type: image/jpeg\r\n\r\n")
            writer.flush()
            byteArrayOutputStream.write(imagePart.data)
            writer.write("\r\n")
        }

        // The closing delimiter carries two trailing dashes to mark the end of the multipart body.
        writer.write("--$boundary--\r\n")
        writer.flush()
        return byteArrayOutputStream.toByteArray()
    }

    override fun deliverResponse(response: NetworkResponse) {
        // Passes the raw NetworkResponse through unchanged, leaving interpretation of the server
        // reply to the callback.
        callback.onResponse(response)
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<NetworkResponse> {
        return try {
            // Any exception while building the cache entry becomes a VolleyError, which Volley
            // delivers to the error listener instead of onResponse.
            val parsed = HttpHeaderParser.parseCacheHeaders(response)
            Response.success(response, parsed)
        } catch (e: Exception) {
            Response.error(VolleyError(e))
        }
    }

}
