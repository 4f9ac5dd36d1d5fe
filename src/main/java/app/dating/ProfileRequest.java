package app.dating;

import S0.ErrorListener;
import S0.Listener;

import app.callbacks.DispatchCallback;

import java.util.Map;

/**
 * Posts a parameter map built by the caller. Type 2 goes to the by-username endpoint, and every
 * other type to the general profile endpoint.
 */
public final class ProfileRequest extends com.android.volley.toolbox.i {
    public final int requestType;
    public final Map paramMap;

    public ProfileRequest(Map map, Listener listener, ErrorListener errorListener, int requestType) {
        super(1, errorListener, listener,
                "https://api.example/icebreaker/ios/get_profile.php");
        this.requestType = requestType;
        this.paramMap = map;
    }

    @Override
    public final Map getParams() {
        // Every type returns the same map, so requestType never changes the parameters.
        switch (this.requestType) {
            case 0:
                return this.paramMap;
            case 1:
                return this.paramMap;
            default:
                return this.paramMap;
        }
    }

    public ProfileRequest(Map map, DispatchCallback listener, CallbackDispatcher errorListener) {
        super(1, errorListener, listener,
                "https://api.example/icebreaker/ios/get_profile_by_username.php");
        this.requestType = 2;
        this.paramMap = map;
    }
}
