/*
 * Builds four kinds of Volley POST, with each constructor fixing the endpoint, a request type and
 * a source object. getParams casts the source according to the type. It reads a username from a
 * blocked-users or chat screen, joins a list of usernames, or, for type 3, sends the given map as
 * it is.
 */
package app.dating;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import static com.dravatix.ServerLinkKt.serverLink;

import app.callbacks.DispatchCallback;
import app.callbacks.ResultDispatcher;

import com.dravatix.BlockedUsersActivity;
import com.dravatix.ChatActivity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class QueryRequest extends StringRequest {
    public final int requestType;
    /**
     * Its runtime class must match requestType, because getParams casts it without a check; a
     * mismatch throws ClassCastException when Volley builds the body.
     */
    public final Object source;

    public QueryRequest(BlockedUsersActivity blockedUsersActivity, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/query_blocked_users.php", listener, errorListener);
        this.requestType = 0;
        this.source = blockedUsersActivity;
    }

    @Override
    public final Map getParams() {
        switch (this.requestType) {
            case 0: {
                // The screen's username is read when the body is built, not when the request is
                // constructed.
                return MapsKt.mapOf(new Pair("username", ((BlockedUsersActivity) this.source).username));
            }
            case 1: {
                return MapsKt.mapOf(new Pair("receiver_username", ((ChatActivity) this.source).username));
            }
            case 2: {
                // comma-separated list of the requested usernames
                return MapsKt.mapOf(new Pair("usernames", TextUtils.join(",", (ArrayList) this.source)));
            }
            default: {
                // Type 3 returns the caller's map itself, so any entries added to it before the
                // body is built are sent too.
                return (HashMap) this.source;
            }
        }
    }

    /**
     * Type 1 checks for new messages and sends the chat screen's username as receiver_username.
     */
    public QueryRequest(ChatActivity chatActivity, ChatResponseHandler listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/check_new_message.php", listener, errorListener);
        this.requestType = 1;
        this.source = chatActivity;
    }

    /**
     * The list is kept by reference; for example, ["ann", "bo"] is sent as usernames=ann,bo.
     */
    public QueryRequest(ArrayList usernames, DatingResponseHandler listener, DatingResponseHandler errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/fetch_multiple_profiles.php", listener, errorListener);
        this.requestType = 2;
        this.source = usernames;
    }

    /**
     * Type 3 posts the caller's map to the login endpoint.
     */
    public QueryRequest(HashMap hashMap, DispatchCallback listener, ResultDispatcher errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/login.php", listener, errorListener);
        this.requestType = 3;
        this.source = hashMap;
    }
}
