package app.dating

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Tells the callback on the main thread that no profile image could be loaded
internal suspend fun clearProfileImageContinuation(profile: (Bitmap?) -> Unit) {
    // Views may only be touched on the main thread; null means no image was loaded.
    withContext(Dispatchers.Main) { profile(null) }
}
