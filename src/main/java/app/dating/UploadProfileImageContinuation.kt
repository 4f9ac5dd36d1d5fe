package app.dating

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Hands a loaded profile image to the callback on the main thread
internal suspend fun uploadProfileImageContinuation(
    profile: (Bitmap?) -> Unit,
    bitmap: Bitmap
) {
    // Views may only be touched on the main thread, so the callback switches there.
    withContext(Dispatchers.Main) { profile(bitmap) }
}
