package app.dating;

import app.callbacks.DispatchCallback;
import app.callbacks.ResultDispatcher;
import app.listeners.ConsumerAdapter;

import com.dravatix.BlockedUsersActivity;
import com.dravatix.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Four query endpoints share this class. source holds a different object for each requestType, and
 * getParams casts it to match.
 */
public final class QueryRequest extends com.android.volley.toolbox.i {
    public final int requestType;
    public final Object source;

    public QueryRequest(BlockedUsersActivity blockedUsersActivity, BlockedUsersListener listener, BlockedUsersListener errorListener) {
        super(1, errorListener, listener,
                "https://api.example/icebreaker/ios/query_blocked_users.php");
        this.requestType = 0;
        this.source = blockedUsersActivity;
    }

    @Override
    public final Map getParams() {
        switch (this.requestType) {
            case 0: {
                // Sends the username held by the blocked-users activity.
                return Q3.j_2.w(new Pair("username", ((BlockedUsersActivity) this.source).username));
            }
            case 1: {
                // The chat's username is sent as the receiver when checking for new messages.
                return MapsKt.y(new Pair("receiver_username", ((ChatActivity) this.source).username));
            }
            case 2: {
                // comma-separated list of the requested usernames
                return MapsKt.y(new Pair("usernames", Q3.g_2.B((ArrayList) this.source, ",", null, null, null, 62)));
            }
            // Type 3 sends the login map as given, so the caller supplies every field.
            default: {
                return (HashMap) this.source;
            }
        }
    }

    public QueryRequest(ChatActivity chatActivity, ChatResponseHandler listener, ConsumerAdapter errorListener) {
        super(1, errorListener, listener,
                "https://api.example/icebreaker/ios/check_new_message.php");
        this.requestType = 1;
        this.source = chatActivity;
    }

    /**
     * The list is kept by reference and joined only when params are built, so entries added before
     * then are sent.
     */
    public QueryRequest(ArrayList usernames, DatingResponseHandler listener, DatingResponseHandler errorListener) {
        super(1, errorListener, listener,
                "https://api.example/icebreaker/ios/fetch_multiple_profiles.php");
        this.requestType = 2;
        this.source = usernames;
    }

    public QueryRequest(HashMap hashMap, DispatchCallback listener, ResultDispatcher errorListener) {
        super(1, errorListener, listener,
                "https://api.example/icebreaker/ios/login.php");
        this.requestType = 3;
        this.source = hashMap;
    }
}
