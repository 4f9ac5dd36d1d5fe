/*
 * Builds three Volley POSTs that send four strings plus a type. They cover a status update to a
 * URL the caller gives, a new-user insert, and a status-and-links update. The constructors reuse
 * the same four fields with different meanings, and getParams maps them back to field names by
 * type. Type 2 also forces a form-encoded UTF-8 body content type.
 */
package app.dating;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import static com.dravatix.ServerLinkKt.serverLink;

import app.callbacks.ResultDispatcher;
import app.listeners.ConsumerAdapter;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class UserRequest extends StringRequest {
    // selects the parameter set sent by getParams
    public final int requestType;
    public final String email;
    /**
     * For type 1 this holds the status, not a username, and is sent under the key status.
     */
    public final String username;
    /**
     * Its meaning depends on the type: the status for type 0, the Instagram link for type 1 and
     * the password for type 2.
     */
    public final String secondValue;
    /**
     * Its meaning depends on the type: the time for type 0, the LinkedIn link for type 1 and the
     * image path for type 2.
     */
    public final String thirdValue;

    /**
     * Type 0 posts to whatever URL the caller passes, so its endpoint is not fixed here.
     */
    public UserRequest(String email, String username, String status, String time, String url, ConsumerAdapter listener, ConsumerAdapter errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
        this.requestType = 0;
        this.email = email;
        this.username = username;
        this.secondValue = status;
        this.thirdValue = time;
    }

    /**
     * Type 2 inserts a new user and is the only type given an explicit form-encoded UTF-8 body
     * content type.
     */
    public UserRequest(String email, String username, String password, String imagePath, UserAddedResponseListener listener, CallbackDispatcher errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/insert_new_user.php", listener, errorListener);
        this.requestType = 2;
        this.email = email;
        this.username = username;
        this.secondValue = password;
        this.thirdValue = imagePath;
    }

    public UserRequest(String email, String status, String instagramLink, String linkedinLink, ResultDispatcher listener, ResultDispatcher errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/update_status_links.php", listener, errorListener);
        this.requestType = 1;
        this.email = email;
        this.username = status;
        this.secondValue = instagramLink;
        this.thirdValue = linkedinLink;
    }

    @Override
    public String getBodyContentType() {
        switch (this.requestType) {
            case 2:
                return "application/x-www-form-urlencoded; charset=UTF-8";
            default:
                return super.getBodyContentType();
        }
    }

    @Override
    public final Map getParams() {
        switch (this.requestType) {
            case 0:
                // lat and lng are always sent as the text 0 for this type; only email, username,
                // status and time come from the caller.
                return MapsKt.mapOf(new Pair("email", this.email), new Pair("username", this.username), new Pair("status", this.secondValue), new Pair("lat", "0"), new Pair("lng", "0"), new Pair("time", this.thirdValue));
            case 1:
                return MapsKt.hashMapOf(new Pair("email", this.email), new Pair("status", this.username),
                        new Pair("instagram_link", this.secondValue), new Pair("linkedin_link",
                                this.thirdValue));
            // Type 2, the only other type the constructors set, reaches this branch and sends
            // email, username, password and image_path.
            default:
                HashMap hashMap = new HashMap();
                hashMap.put("email", this.email);
                hashMap.put("username", this.username);
                hashMap.put("password", this.secondValue);
                hashMap.put("image_path", this.thirdValue);
                return hashMap;
        }
    }
}
