/*
 * POST request that sends a user's email, username, status, position and time as form parameters,
 * with ResponseHandler instances for success and error.
 */
package app.dating;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import handlers.ResponseHandler;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class UserStatusRequest extends StringRequest {
    public final String email;
    public final String latitude;
    public final String longitude;
    public final String status;
    public final String time;
    public final String username;

    /**
     * Argument order: the six values come first, then the url, then the two handlers.
     */
    public UserStatusRequest(String email, String username, String status, String latitude, String longitude, String time, String url, ResponseHandler successListener, ResponseHandler errorListener) {
        super(Request.Method.POST, url, successListener, errorListener);
        this.email = email;
        this.username = username;
        this.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    @Override
    public final Map getParams() {
        // Latitude and longitude are sent as strings that the caller has already formatted, under
        // the keys "lat" and "lng".
        return MapsKt.mapOf(new Pair<>("email", this.email), new Pair<>("username", this.username), new Pair<>("status", this.status), new Pair<>("lat", this.latitude), new Pair<>("lng", this.longitude), new Pair<>("time", this.time));
    }
}
