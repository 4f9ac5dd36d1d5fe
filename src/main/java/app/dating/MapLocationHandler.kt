/*
 * A one-argument callback whose action code decides how its argument is read: 0 and any value
 * outside 1 and 2 take a Location, 1 a list of user names, and 2 an error text. Action 0 turns a
 * location into an Overpass query for amenities within 500 metres and sends it on the Volley
 * request queue. Actions 1 and 2 both end by redrawing the map, with or without a new chatUsers
 * list. The last branch centres the camera and sets isLocationEnabled, which LocationLoadCallback
 * checks before it moves the camera.
 */
package app.dating

import android.location.Location
import android.net.Uri
import android.util.Log
import android.widget.Toast
import app.work2.ContextHelper
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.dravatix.serverLink
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng

class MapLocationHandler(val fragment: NearbyUsersFragment, val action: Int) :
    (Any?) -> Any {
    @Override
    override fun invoke(p1: Any?): Any {
        when (action) {
            0 -> {
                // A fix that arrives after the user left the map is dropped, as in branches 1 and 2.
                if (!fragment.isAdded) return Unit
                val location = p1 as Location?
                // Query nearby amenities around the current location
                if (location != null) {
                    val pos = LatLng(location.latitude, location.longitude)
                    // The node, way and relation sub-queries each ask for features carrying an
                    // amenity tag within 500 metres; out center gives ways and relations a single
                    // centre point. Uri.encode escapes the brackets, spaces and newlines so the
                    // query fits in the URL.
                    val overpassUrl = serverLink("overpass-api.de") + "/api/interpreter?data=" + Uri.encode(
                        """
                [out:json];
                (
                  node(around:500,${location.latitude},${location.longitude})[amenity];
                  way(around:500,${location.latitude},${location.longitude})[amenity];
                  relation(around:500,${location.latitude},${location.longitude})[amenity];
                );
                out center;
            """.trimIndent()
                    )

                    // One callback class serves both success and error; each instance gets the
                    // fragment and the position the query was made for.
                    val errorListener =  NearbyPlacesCallback(
                        fragment,
                        pos,
                    )
                    val listener = NearbyPlacesCallback(
                        fragment,
                        pos,
                    )
                    // A Volley GET; the whole query travels in the URL.
                    val request = StringRequest(
                        Request.Method.GET,
                        overpassUrl,
                        listener,
                        errorListener,
                    )
                    // requireContext throws once the fragment is detached; the isAdded check above
                    // keeps this branch from reaching it then.
                    ContextHelper.getRequestQueue(fragment.requireContext()).add(request)

                } else {
                    Toast.makeText(
                        fragment.requireContext(),
                        "Unable to get current location",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            1 -> {
                val yellowUsers =   p1 as List<String>
                if (fragment.isAdded && fragment.getContext() != null) {
                    // chatUsers is the list LocationLoadCallback checks usernames against when
                    // filtering is on; it is replaced before the redraw.
                    fragment.chatUsers = yellowUsers
                    fragment.refreshMap()
                }
            }

            2 -> {
                val errorMessage = p1 as String
                if (fragment.isAdded && fragment.getContext() != null) {
                    // The error path keeps the previous chatUsers list.
                    Log.e("MapFragment", "Error fetching yellow users: $errorMessage")
                    // Fallback: just refresh the map
                    fragment.refreshMap()
                }
            }

            else -> {
                val location = p1 as Location?
                if (location != null) {
                    val pos = LatLng(location.latitude, location.longitude)
                    // Move the camera to the current location
                    fragment.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 14f))
                    // Once this is true, LocationLoadCallback no longer moves the camera to the
                    // user's own marker or the first location.
                    fragment.isLocationEnabled = true
                } else if (fragment.isAdded) {
                    Toast.makeText(
                        fragment.requireContext(),
                        "Unable to get current location",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        return  Unit
    }
}
