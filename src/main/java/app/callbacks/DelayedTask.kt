package app.callbacks

import android.widget.Button
import app.dating.NearbyUsersFragment
import com.bumptech.glide.Glide
import com.dravatix.DatingFragment
import com.dravatix.NavHome

/** Runnable posted for later whose [kind] picks what it does to [target]. */
class DelayedTask(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // First dating load: Glide's disk cache is cleared off the main thread.
            5 -> Glide.get((target as DatingFragment).requireContext()).clearDiskCache()
            // Broadcast button back after its 2 minutes.
            6 -> (target as Button).apply {
                isEnabled = true
                text = "Broadcast"
            }
            // Map refresh may run again.
            8 -> (target as NearbyUsersFragment).apply {
                isMapReady = false
                refreshButton.isEnabled = true
            }
            // Notification polling start, retried once the username is ready.
            else -> (target as NavHome).notificationRunnable.run()
        }
    }
}
