/*
 * A single Runnable type whose kind picks one of four delayed actions. Each action casts target to
 * the type it needs, so a target of the wrong type for its kind throws ClassCastException when the
 * task runs.
 */
package app.callbacks

import android.widget.Button
import app.dating.NearbyUsersFragment
import com.bumptech.glide.Glide
import com.dravatix.DatingFragment
import com.dravatix.NavHome

/** Runnable posted for later whose [kind] picks what it does to [target]: 5 clear Glide's disk cache, 6 Broadcast button back, 8 map refresh back, else start notification polling. */
class DelayedTask(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            5 -> Glide.get((target as DatingFragment).requireContext()).clearDiskCache()
            6 -> (target as Button).apply {
                isEnabled = true
                text = "Broadcast"
            }
            // Kind 8 marks the map as not ready and makes the refresh button usable again.
            8 -> (target as NearbyUsersFragment).apply {
                isMapReady = false
                refreshButton.isEnabled = true
            }
            else -> (target as NavHome).notificationRunnable.run()
        }
    }
}
