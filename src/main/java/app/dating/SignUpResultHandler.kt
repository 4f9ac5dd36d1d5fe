/*
 * A one-argument callback for sign-up results chosen by action code: 0 scales the selected
 * picture, compresses it to JPEG and queues a multipart upload, while 1 and any other value only
 * show a toast about an OTP resend.
 */
package app.dating

import android.graphics.Bitmap
import android.widget.Toast
import app.work2.ContextHelper
import com.dravatix.SignUpActivity
import java.io.ByteArrayOutputStream
import java.util.UUID

class SignUpResultHandler(val activity: SignUpActivity, val action: Int) :
    (Any?) -> Any {
    @Override
    override fun invoke(p1: Any?): Any {
        when (action) {
            0 -> {
                val token = p1 as String
                val contextRef = activity.baseContext
                // selectedImage must be set before action 0 runs; the !! throws otherwise.
                val scaledBitmap = activity.selectedImage!!.let { bitmap ->
                    val maxSize = 1024
                    val width = bitmap.width
                    val height = bitmap.height
                    val ratio = width.toFloat() / height.toFloat()
                    // The longer side becomes 1024 and the other keeps the aspect ratio: 2000x1000
                    // (ratio 2.0) gives 1024x512, 1000x2000 (ratio 0.5) gives 512x1024, and
                    // smaller pictures are enlarged the same way, so 500x250 also gives 1024x512.
                    val size = maxSize.takeIf { width >= height } ?: (maxSize * ratio).toInt()
                    val otherSize = maxSize.takeIf { width < height } ?: (maxSize / ratio).toInt()
                    Bitmap.createScaledBitmap(bitmap, size, otherSize, true)
                }
                val stream = ByteArrayOutputStream()
                // JPEG quality 70 out of 100 trades detail for a smaller upload.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
                val imageBytes = stream.toByteArray()
                // A random UUID makes it unlikely that the multipart separator also appears inside
                // the image bytes.
                val boundary = "Boundary-" + UUID.randomUUID().toString()
                ContextHelper.getRequestQueue(contextRef).add(
                    ImageUploadRequest(
                        boundary,
                        session.SignUpForm.imageFileName,
                        imageBytes,
                        CompositeCallback(1),
                        1
                    )
                )
            }

            1 -> {
                val statusMessage = p1 as String
                Toast.makeText(
                    activity,
                    "OTP Resent",
                    Toast.LENGTH_SHORT
                ).show()
            }

            else -> {
                // Show failure message
                Toast.makeText(
                    activity,
                    "Failed to resend OTP",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        return  Unit
    }
}
