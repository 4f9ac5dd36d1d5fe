package app.dating

import android.content.Context
import android.content.Intent
import com.android.volley.Response
import com.google.android.gms.common.util.PlatformVersion
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.maps.model.LatLng
import java.util.concurrent.Executor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Both constructors fill the same three fields. onResponse casts them as fragment and email, and
 * then() casts them as context and intent, so each use needs the matching constructor.
 */
class LocationLoadCallback : Response.Listener<String>, Continuation<Any?, Any?> {
    val owner: Any
    val filterEnabled: Boolean
    val extra: Any?

    constructor(fragment: NearbyUsersFragment, filterEnabled: Boolean, email: String?) {
        this.owner = fragment
        this.filterEnabled = filterEnabled
        this.extra = email
    }

    constructor(context: Context, intent: Intent, filterEnabled: Boolean) {
        this.owner = context
        this.extra = intent
        this.filterEnabled = filterEnabled
    }

    @Override
    override fun onResponse(`object`: String?) {
        val currentEmail = extra as String?
        val response: String = `object` as String
        val fragment = owner as NearbyUsersFragment
        try {
            val json: JSONObject = JSONObject(response)
            // A response without "locations" returns here, before clusterManager.clearItems(), so the
            // clusters already shown are left as they are.
            if (!json.has("locations")) return
            val locationsArray: JSONArray = json.getJSONArray("locations")
            val locations: MutableList<LatLng> = ArrayList()
            fragment.clusterManager.clearItems()
            var currentUserFocused = false
            for (i in 0 until locationsArray.length()) {
                val loc: JSONObject = locationsArray.getJSONObject(i)
                // A missing field throws JSONException, which ends the loop and skips
                // clusterManager.cluster() after it; items added before that are kept.
                val email = loc.getString("email")
                val lat = loc.getString("lat").toDoubleOrNull()
                val lng = loc.getString("lng").toDoubleOrNull()
                val status = loc.getString("status")
                val username = loc.getString("username")
                // Entries whose lat or lng is not numeric are dropped completely: not clustered
                // and not used for the fallback camera.
                if (lat != null && lng != null) {
                    val position = LatLng(lat, lng)
                    // Added before the filter check, so users hidden by the filter still count for
                    // the fallback camera position.
                    locations.add(position)
                    // The filter matches chatUsers by username, not by email.
                    if (filterEnabled && !fragment.chatUsers.contains(username)) {
                        continue
                    }
                    val snippet = "Status: $status"
                    val offsetItem = MapMarkerItem(position, username, snippet, username)
                    // Add the item to the cluster manager
                    fragment.clusterManager.addItem(offsetItem)
                    // Only the first entry whose email matches moves the camera (zoom 12), and
                    // only if device location has not already placed it.
                    if (email == currentEmail && !currentUserFocused && !fragment.isLocationEnabled) {
                        fragment.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 12f))
                        currentUserFocused = true
                    }
                }
            }
            fragment.clusterManager.cluster()
            // Without a matching entry, the camera centres on the first valid location at the
            // wider zoom 10. Nothing moves when no location parsed.
            if (!currentUserFocused && !locations.isEmpty() && !fragment.isLocationEnabled) {
                fragment.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locations.first(), 10f))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @Override
    override fun then(task: Task<Any?>): Any? {
        // Only a 402 task result, and only from Android O on, starts a new call with the same
        // context, intent and flag. Any other task is returned unchanged. A non-Int result throws
        // ClassCastException.
        if (PlatformVersion.isAtLeastO() && (task.result as Int) == 402) {
            return messaging.RequestDeduplicator.deliverIntent(owner as Context, extra as Intent, filterEnabled)
                .continueWith(Executor { it.run() }, CompositeCallback(26))
        }
        return task
    }
}
