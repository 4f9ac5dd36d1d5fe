/*
 * Builds Volley POSTs for notification, blocking, push, account, OTP, location and Bluetooth
 * endpoints. Each request stores two values and a request type, and getParams turns them into form
 * fields. Most constructors fix both the endpoint and the type. Three take the type from the
 * caller and differ only in the type of an extra marker parameter that is never read. The type
 * also sets the body content type for 10 and 12 and replaces the headers for 0. Each type must be
 * paired with the value shape its getParams branch casts, or building the body throws.
 */
package app.dating;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import static com.dravatix.ServerLinkKt.serverLink;

import app.callbacks.DispatchCallback;
import app.callbacks.ResultDispatcher;
import app.listeners.ConsumerAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class UserQueryRequest extends StringRequest {
    // selects the parameter set sent by getParams
    public final int requestType;
    /**
     * This value is sent as the first field of every set, under a key that depends on the type,
     * such as username, email or from_user.
     */
    public final String primaryValue;
    /**
     * Holds a String for most types, or a UserProfile for type 19. getParams casts it to String
     * for types 0 to 18 and to UserProfile for all others.
     */
    public final Serializable secondaryValue;

    /**
     * The caller's type picks the getParams branch, so this one endpoint can send any of the field
     * sets; for example, type 17 sends notification_request=2 and type=2 alongside the two users.
     */
    public UserQueryRequest(String primaryValue, String secondaryValue, Response.Listener listener, Response.ErrorListener errorListener, int requestType) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/insert_notifications_2.php", listener, errorListener);
        this.requestType = requestType;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }

    /**
     * The byte marker only tells this query-notifications overload apart from the one above; its
     * value is never read, and the caller's type still chooses the fields.
     */
    public UserQueryRequest(String primaryValue, String secondaryValue, Response.Listener listener, Response.ErrorListener errorListener, int requestType, byte overload) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/query_notifications.php", listener, errorListener);
        this.requestType = requestType;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }

    /**
     * The boolean marker plays the same role for the insert-blocked-user endpoint; the caller's
     * type still decides what is sent.
     */
    public UserQueryRequest(String primaryValue, String secondaryValue, Response.Listener listener, Response.ErrorListener errorListener, int requestType, boolean overload) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/insert_blocked_user.php", listener, errorListener);
        this.requestType = requestType;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }

    /**
     * Type 9 sends username and message to the push endpoint. The byte marker separates it from
     * the push-token overload, which takes the same ConsumerAdapter listener pair.
     */
    public UserQueryRequest(String username, String message, ConsumerAdapter listener, ConsumerAdapter errorListener, byte overload) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/apns_project/send_push.php", listener, errorListener);
        this.requestType = 9;
        this.primaryValue = username;
        this.secondaryValue = message;
    }

    /**
     * Type 0 sends username and blocked_username and is the only type whose headers getHeaders
     * replaces.
     */
    public UserQueryRequest(String username, String blockedUsername, ResultDispatcher listener, ResultDispatcher errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/unblock_user.php", listener, errorListener);
        this.requestType = 0;
        this.primaryValue = username;
        this.secondaryValue = blockedUsername;
    }

    /**
     * Type 14 sends only from_user and receiving_user, without the notification_request flag that
     * the insert types add.
     */
    public UserQueryRequest(String fromUser, String receivingUser, CompositeCallback listener, CompositeCallback errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/mark_notification_accepted.php", listener, errorListener);
        this.requestType = 14;
        this.primaryValue = fromUser;
        this.secondaryValue = receivingUser;
    }

    /**
     * Type 13 adds notification_request=1 to the two user fields and sends no type field.
     */
    public UserQueryRequest(String fromUser, String receivingUser, CallbackDispatcher listener, CallbackDispatcher errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/insert_notifications.php", listener, errorListener);
        this.requestType = 13;
        this.primaryValue = fromUser;
        this.secondaryValue = receivingUser;
    }

    /**
     * Type 4 adds a fixed platform=android field to the username and the device token.
     */
    public UserQueryRequest(String username, String deviceToken, ConsumerAdapter listener, ConsumerAdapter errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/save_push_token.php", listener, errorListener);
        this.requestType = 4;
        this.primaryValue = username;
        this.secondaryValue = deviceToken;
    }

    /**
     * Type 5 sends from_user and receiving_user in a plain HashMap.
     */
    public UserQueryRequest(String fromUser, String receivingUser, DispatchCallback listener, ResultDispatcher errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/delete_sender_notification.php", listener, errorListener);
        this.requestType = 5;
        this.primaryValue = fromUser;
        this.secondaryValue = receivingUser;
    }

    /**
     * Keeps the whole UserProfile, but only its username is sent, through the default branch of
     * getParams.
     */
    public UserQueryRequest(String username, UserProfile profileItem, DispatchCallback listener, ConsumerAdapter errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/check_if_user_blocked.php", listener, errorListener);
        this.requestType = 19;
        this.primaryValue = username;
        this.secondaryValue = profileItem;
    }

    /**
     * Type 11 sends the email and the code under user_email_address and otp_string_code.
     */
    public UserQueryRequest(String email, String otpCode, ResponseCallback listener, ResponseCallback errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/otp_verify.php", listener, errorListener);
        this.requestType = 11;
        this.primaryValue = email;
        this.secondaryValue = otpCode;
    }

    /**
     * Type 10 sends email and username, and getBodyContentType forces a form-encoded UTF-8 body
     * for it.
     */
    public UserQueryRequest(String email, String username, DispatchCallback listener, CompositeCallback errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/insert_user_geo_location.php", listener, errorListener);
        this.requestType = 10;
        this.primaryValue = email;
        this.secondaryValue = username;
    }

    /**
     * Type 6 sends email and username. The byte marker separates it from the unblock overload,
     * which uses the same ResultDispatcher listener pair.
     */
    public UserQueryRequest(String email, String username, ResultDispatcher listener, ResultDispatcher errorListener, byte overload) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/delete_account.php", listener, errorListener);
        this.requestType = 6;
        this.primaryValue = email;
        this.secondaryValue = username;
    }

    /**
     * Type 12 sends email and uuid and, like type 10, gets the explicit form-encoded UTF-8 content
     * type.
     */
    public UserQueryRequest(String email, String uuid, CallbackDispatcher listener, CompositeCallback errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/insert_bluetooth_uuid.php", listener, errorListener);
        this.requestType = 12;
        this.primaryValue = email;
        this.secondaryValue = uuid;
    }

    /**
     * Type 8 sends email and image_path. The int marker here, the byte marker on delete account
     * and the char marker on password let four ResultDispatcher overloads coexist with the
     * unmarked unblock one.
     */
    public UserQueryRequest(String email, String imagePath, ResultDispatcher listener, ResultDispatcher errorListener, int overload) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/update_image_path.php", listener, errorListener);
        this.requestType = 8;
        this.primaryValue = email;
        this.secondaryValue = imagePath;
    }

    /**
     * Type 7 sends email and password, and the char marker picks this overload.
     */
    public UserQueryRequest(String email, String password, ResultDispatcher listener, ResultDispatcher errorListener, char overload) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/update_password.php", listener, errorListener);
        this.requestType = 7;
        this.primaryValue = email;
        this.secondaryValue = password;
    }

    @Override
    public String getBodyContentType() {
        // Types 10 and 12 state form encoding with UTF-8 explicitly; every other type uses the
        // StringRequest default.
        switch (this.requestType) {
            case 10:
                return "application/x-www-form-urlencoded; charset=UTF-8";
            case 12:
                return "application/x-www-form-urlencoded; charset=UTF-8";
            default:
                return super.getBodyContentType();
        }
    }

    @Override
    public Map getHeaders() throws AuthFailureError {
        // Only type 0 returns a map holding just Content-Type in place of the parent's headers.
        switch (this.requestType) {
            case 0:
                return MapsKt.mapOf(new Pair("Content-Type", "application/x-www-form-urlencoded"));
            default:
                return super.getHeaders();
        }
    }

    @Override
    public final Map getParams() {
        switch (this.requestType) {
            case 0:
                return MapsKt.mapOf(new Pair("username", this.primaryValue), new Pair("blocked_username", (String) this.secondaryValue));
            // Types 1, 15, 16, 17 and 18 differ only in their flag fields. Type 1 sends
            // notification_request 1 and type 3, type 15 sends 1 and 1, and type 17 sends 2 and 2.
            // Types 16 and 18 omit the type field and send notification_request 1 and 2.
            case 1:
                return MapsKt.hashMapOf(new Pair("from_user", this.primaryValue), new Pair("receiving_user", (String) this.secondaryValue),
                        new Pair("notification_request", "1"), new Pair("type", "3"));
            case 2:
                // Types 2 and 3 send the same field names as type 0, but in a HashMap, whose
                // iteration order is not fixed.
                return MapsKt.hashMapOf(new Pair("username", this.primaryValue), new Pair("blocked_username", (String) this.secondaryValue));
            case 3:
                return MapsKt.hashMapOf(new Pair("username", this.primaryValue), new Pair("blocked_username", (String) this.secondaryValue));
            case 4:
                return MapsKt.mapOf(new Pair("username", this.primaryValue),
                        new Pair("device_token", (String) this.secondaryValue), new Pair("platform", "android"));
            case 5: {
                HashMap map = new HashMap();
                map.put("from_user", this.primaryValue);
                map.put("receiving_user", (String) this.secondaryValue);
                return map;
            }
            case 6: {
                HashMap map = new HashMap();
                map.put("email", this.primaryValue);
                map.put("username", (String) this.secondaryValue);
                return map;
            }
            case 7:
                return MapsKt.hashMapOf(new Pair("email", this.primaryValue), new Pair("password", (String) this.secondaryValue));
            case 8: {
                HashMap map = new HashMap();
                map.put("email", this.primaryValue);
                map.put("image_path", (String) this.secondaryValue);
                return map;
            }
            case 9:
                return MapsKt.mapOf(new Pair("username", this.primaryValue), new Pair("message", (String) this.secondaryValue));
            case 10:
                return MapsKt.mapOf(new Pair("email", this.primaryValue), new Pair("username", (String) this.secondaryValue));
            case 11: {
                String email = this.primaryValue;
                String otpCode = (String) this.secondaryValue;
                // A LinkedHashMap keeps user_email_address before otp_string_code when Volley
                // encodes the body.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                linkedHashMap.put("user_email_address", email);
                linkedHashMap.put("otp_string_code", otpCode);
                return linkedHashMap;
            }
            case 12:
                return MapsKt.mapOf(new Pair("email", this.primaryValue), new Pair("uuid", (String) this.secondaryValue));
            case 13:
                return MapsKt.hashMapOf(new Pair("from_user", this.primaryValue), new Pair("receiving_user", (String) this.secondaryValue), new Pair("notification_request", "1"));
            case 14: {
                HashMap map = new HashMap();
                map.put("from_user", this.primaryValue);
                map.put("receiving_user", (String) this.secondaryValue);
                return map;
            }
            case 15:
                return MapsKt.hashMapOf(new Pair("from_user", this.primaryValue), new Pair("receiving_user", (String) this.secondaryValue),
                        new Pair("notification_request", "1"), new Pair("type", "1"));
            case 16:
                return MapsKt.hashMapOf(new Pair("from_user", this.primaryValue), new Pair("receiving_user", (String) this.secondaryValue),
                        new Pair("notification_request", "1"));
            case 17:
                return MapsKt.hashMapOf(new Pair("from_user", this.primaryValue), new Pair("receiving_user", (String) this.secondaryValue),
                        new Pair("notification_request", "2"), new Pair("type", "2"));
            case 18:
                return MapsKt.hashMapOf(new Pair("from_user", this.primaryValue), new Pair("receiving_user", (String) this.secondaryValue),
                        new Pair("notification_request", "2"));
            // Type 19 and any unmatched type read secondaryValue as a UserProfile and send its
            // username as blocked_username.
            default: {
                Pair[] pairs = new Pair[2];
                pairs[0] = new Pair("username", this.primaryValue);
                // Any type above 18 also lands here, so its secondaryValue must be a non-null
                // UserProfile. A String there throws ClassCastException when the body is encoded.
                pairs[1] = new Pair("blocked_username", ((UserProfile) this.secondaryValue).getUsername());
                return MapsKt.hashMapOf(pairs);
            }
        }
    }
}
