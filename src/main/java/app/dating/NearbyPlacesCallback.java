/*
 * Turns a JSON reply holding an "elements" array into (name, LatLng) pairs and shows their names
 * as a pick list on the fragment's context. Each failure path first shows a short toast that names
 * its cause.
 */
package app.dating;

import android.app.AlertDialog;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import kotlin.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import text.StringUtils;

import util.CollectionSizes;

/**
 * Handles the nearby-places reply for one check-in. Every path except a result with usable places
 * ends by checking in at the given location as "My Location".
 */
public final class NearbyPlacesCallback implements Response.Listener<String>, Response.ErrorListener {
    /**
     * Fragment that supplies the context for toasts and the dialog, and is the target of the
     * fallback check-in.
     */
    public final NearbyUsersFragment fragment;
    /**
     * Location the request was made for; here it is used only for the fallback check-in.
     */
    public final LatLng location;

    public NearbyPlacesCallback(NearbyUsersFragment checkInFragment, LatLng latLng) {
        this.fragment = checkInFragment;
        this.location = latLng;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        NearbyUsersFragment checkInFragment = this.fragment;
        LatLng latLng = this.location;
        volleyError.printStackTrace();
        Toast.makeText(checkInFragment.requireContext(), "Error fetching nearby places", Toast.LENGTH_SHORT).show();
        NearbyUsersFragment.checkIn(checkInFragment, latLng, "My Location");
    }

    @Override
    public void onResponse(String response) {
        NearbyUsersFragment checkInFragment = this.fragment;
        LatLng latLng = this.location;
        try {
            JSONObject root = new JSONObject(response);
            // getJSONArray throws when the key is absent or is not an array, and that case lands
            // in the catch below.
            JSONArray elements = root.getJSONArray("elements");
            // An empty array, or one without a usable place, skips the dialog and checks in at the raw
            // location.
            if (elements.length() > 0) {
                ArrayList places = new ArrayList();
                int count = elements.length();
                for (int index = 0; index < count; index++) {
                    JSONObject element = elements.getJSONObject(index);
                    JSONObject tags = element.optJSONObject("tags");
                    String name = null;
                    // optString yields an empty string for a missing name, so such elements fail
                    // the length check below rather than staying null.
                    String rawName = tags != null ? tags.optString("name") : null;
                    if (rawName != null) {
                        name = StringUtils.trim(rawName).toString();
                    }
                    // Coordinates come either directly on the element or from its "center" object
                    JSONObject center = element.optJSONObject("center");
                    // A direct "lat" wins; otherwise the center's lat is used, and with no center
                    // the default is 0.0, which the filter below rejects.
                    double lat = element.optDouble("lat", center != null ? center.optDouble("lat") : 0.0d);
                    JSONObject centerForLon = element.optJSONObject("center");
                    double lon = element.optDouble("lon", centerForLon != null ? centerForLon.optDouble("lon") : 0.0d);
                    // Keeps only named places with nonzero coordinates; for example, an element
                    // named "Cafe" with lat 0.0 is dropped even if its lon is set.
                    if (name != null && name.length() != 0 && lat != 0.0d && lon != 0.0d) {
                        places.add(new Pair(name, new LatLng(lat, lon)));
                    }
                }
                // Names are copied in the same order as places, so the index of a tapped dialog
                // item is also the index of its pair.
                ArrayList names = new ArrayList(CollectionSizes.collectionSize(places));
                for (Pair pair : (ArrayList<Pair>) places) {
                    names.add((String) pair.getFirst());
                }
                if (!places.isEmpty()) {
                    // The item listener gets the full places list to look up the chosen entry; the
                    // return skips the fallback check-in.
                    new AlertDialog.Builder(checkInFragment.requireContext()).setTitle("Pick a nearby place").setItems((CharSequence[]) names.toArray(new String[0]), new UnblockOrCheckInDialogListener(1, places, checkInFragment)).setNegativeButton("Cancel", new GenericClickListener(checkInFragment, 1)).show();
                    return;
                }
            }
            Toast.makeText(checkInFragment.requireContext(), "No nearby places found.", Toast.LENGTH_SHORT).show();
            NearbyUsersFragment.checkIn(checkInFragment, latLng, "My Location");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(checkInFragment.requireContext(), "Error parsing nearby places", Toast.LENGTH_SHORT).show();
            NearbyUsersFragment.checkIn(checkInFragment, latLng, "My Location");
        }
    }
}
