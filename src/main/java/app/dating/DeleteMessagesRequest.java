/*
 * Builds a Volley POST to the delete-messages endpoint that sends one message id as its only form
 * parameter. The caller supplies the success and error listeners and adds the request to a queue.
 */
package app.dating;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import static com.dravatix.ServerLinkKt.serverLink;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class DeleteMessagesRequest extends StringRequest {
    public final int messageId;

    public DeleteMessagesRequest(int messageId,
                                 Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {
        super(Request.Method.POST, serverLink() + "/icebreaker/ios/delete_their_messages.php", listener, errorListener);
        this.messageId = messageId;
    }

    @Override
    public final Map getParams() {
        // The int is sent as its decimal text, so 42 goes out as id=42.
        String id = String.valueOf(messageId);
        return MapsKt.mapOf(new Pair("id", id));
    }
}
