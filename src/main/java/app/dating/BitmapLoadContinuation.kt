/*
 * Downloads an image over HTTP, decodes it and hands the bitmap to target on the main thread, or
 * hands it null when an IOException occurs.
 */
package app.dating

import android.graphics.BitmapFactory
import java.io.BufferedInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadBitmap(url: String, target: ProfileCallbackHandler) {
    // This is true only when an IOException escapes, so an image that fails to decode still
    // reaches target as null through the success path.
    val hasError = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connect()
        val inputStream = connection.inputStream
        val bitmap = BufferedInputStream(inputStream).use { BitmapFactory.decodeStream(it) }

        withContext(Dispatchers.Main) { target(bitmap) }

        connection.disconnect()
        false
    } catch (e: IOException) {
        true
    }

    if (hasError) {
        withContext(Dispatchers.Main) { target(null) }
    }
}
