/*
 * Builds Volley POSTs that fetch a profile. One form goes to get_profile with a type of 0 or 1
 * chosen by the caller, and the other goes to the by-username endpoint with type 2. Every type
 * sends the caller's map unchanged as the form parameters.
 */
package app.dating;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import static com.dravatix.ServerLinkKt.serverLink;

import app.callbacks.DispatchCallback;

import java.util.Map;

public final class ProfileRequest extends StringRequest {
    public final int requestType;
    public final Map paramMap;

    public ProfileRequest(Map map, Response.Listener listener, Response.ErrorListener errorListener, int requestType) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/get_profile.php", listener, errorListener);
        this.requestType = requestType;
        this.paramMap = map;
    }

    @Override
    public final Map getParams() {
        // All three branches return the same map, so the type never changes the parameters; only
        // the constructor used decides the endpoint.
        switch (this.requestType) {
            case 0:
                return this.paramMap;
            case 1:
                return this.paramMap;
            default:
                return this.paramMap;
        }
    }

    /**
     * This constructor fixes type 2 and targets the by-username endpoint instead of get_profile.
     */
    public ProfileRequest(Map map, DispatchCallback listener, CallbackDispatcher errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/get_profile_by_username.php", listener, errorListener);
        this.requestType = 2;
        this.paramMap = map;
    }
}
