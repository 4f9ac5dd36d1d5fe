/*
 * Volley string request whose form parameters are picked by an integer mode given at construction.
 */
package app.dating;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class EmailParamsRequest extends StringRequest {
    public final int mode;

    public EmailParamsRequest(int method, String url, Response.Listener successListener, Response.ErrorListener errorListener, int mode) {
        super(method, url, successListener, errorListener);
        this.mode = mode;
    }

    @Override
    public final Map getParams() {
        // Mode 0 sends no parameters, and modes 1 and 2 send the same single email entry in
        // read-only Kotlin maps. Any other mode returns a new, empty, mutable HashMap.
        switch (this.mode) {
            case 0:
                return MapsKt.emptyMap();
            case 1:
                return MapsKt.mapOf(new Pair<>("email", "user@mail.example"));
            case 2:
                return MapsKt.mapOf(new Pair<>("email", "user@mail.example"));
            default:
                return new HashMap();
        }
    }
}
