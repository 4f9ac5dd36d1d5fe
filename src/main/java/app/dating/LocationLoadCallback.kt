package app.dating

import android.content.Context
import android.content.Intent
import com.google.android.gms.maps.model.LatLng
import java.util.concurrent.locks.ReentrantReadWriteLock
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Both constructors fill the same three fields. onResponse casts them as fragment and email, and
 * then() casts them as context and intent, so each use needs the matching constructor.
 */
class LocationLoadCallback : S0.r_2, k2.c_2 {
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
    override fun onResponse(`object`: Any?) {
        val currentEmail = extra as String?
        val response: String = `object` as String
        val fragment = owner as NearbyUsersFragment
        try {
            val json: JSONObject = JSONObject(response)
            // A response without "locations" returns here, before clusterManager.a(), so the
            // clusters already shown are left as they are.
            if (!json.has("locations")) return
            val locationsArray: JSONArray = json.getJSONArray("locations")
            val locations: MutableList<LatLng> = ArrayList()
            fragment.clusterManager.a()
            var currentUserFocused = false
            for (i in 0 until locationsArray.length()) {
                val loc: JSONObject = locationsArray.getJSONObject(i)
                // A missing field throws JSONException, which ends the loop and skips
                // clusterManager.b() after it; items added before that are kept.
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
                    // Add the item to the cluster algorithm while holding its write lock
                    val algorithm = fragment.clusterManager.n
                    (algorithm.k as ReentrantReadWriteLock).writeLock().lock()
                    try {
                        algorithm.l.e(offsetItem)
                    } finally {
                        algorithm.d()
                    }
                    // Only the first entry whose email matches moves the camera (zoom 12), and
                    // only if device location has not already placed it.
                    if (email == currentEmail && !currentUserFocused && !fragment.isLocationEnabled) {
                        fragment.mMap.u(a.a_2.g(position, 12f))
                        currentUserFocused = true
                    }
                }
            }
            fragment.clusterManager.b()
            // Without a matching entry, the camera centres on the first valid location at the
            // wider zoom 10. Nothing moves when no location parsed.
            if (!currentUserFocused && !locations.isEmpty() && !fragment.isLocationEnabled) {
                fragment.mMap.u(a.a_2.g(locations.first(), 10f))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @Override
    override fun then(task: k2.l_2): Any? {
        // Only a 402 task result, and only when R1.b_2.b() holds, starts a new call with the same
        // context, intent and flag. Any other task is returned unchanged. A non-Int d() throws
        // ClassCastException.
        if (R1.b_2.b() && (task.d() as Int) == 402) {
            return q3.h.a(owner as Context, extra as Intent, filterEnabled)
                .i(m0.c_2(0), CompositeCallback(26))
        }
        return task
    }
}
