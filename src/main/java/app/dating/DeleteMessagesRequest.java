package app.dating;

import app.listeners.ConsumerAdapter;

import java.util.Map;

import kotlin.Pair;

/**
 * Sends the stored message id as the only form parameter, "id".
 */
public final class DeleteMessagesRequest extends com.android.volley.toolbox.i {
    public final int messageId;

    public DeleteMessagesRequest(int messageId,
                                 ConsumerAdapter listener,
                                 ConsumerAdapter errorListener) {
        super(1, errorListener, listener,
                "https://api.example/icebreaker/ios/delete_their_messages.php");
        this.messageId = messageId;
    }

    @Override
    public final Map getParams() {
        // Sent as decimal text, e.g. message 42 is posted as "42".
        String id = String.valueOf(messageId);
        return Q3.j_2.w(new Pair("id", id));
    }
}
