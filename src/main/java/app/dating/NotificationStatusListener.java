/*
 * Turns a notification-count reply into one callback of success flag, count and message. Network
 * errors and parse failures both report false and 0 with a prefixed error text. A parsed reply
 * falls back to defaults for missing fields.
 */
package app.dating;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.dravatix.NavHome;

import org.json.JSONObject;

public final class NotificationStatusListener implements Response.Listener<String>, Response.ErrorListener {
    public final NotificationBadgeCallback callback;

    public NotificationStatusListener(NotificationBadgeCallback badgeCallback) {
        this.callback = badgeCallback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // reading the field initializes NavHome
        int ignored = NavHome.defaultValue;
        this.callback.invoke(Boolean.FALSE, Integer.valueOf(0), "Network error: " + volleyError.getMessage());
    }

    @Override
    public void onResponse(String response) {
        // reading the field initializes NavHome
        int ignored = NavHome.defaultValue;
        NotificationBadgeCallback badgeCallback = this.callback;
        try {
            JSONObject json = new JSONObject(response);
            // Missing keys fall back to defaults. For example, {"success":true} gives true, 0 and
            // a null message.
            boolean success = json.optBoolean("success", false);
            int count = json.optInt("number_of_notifications", 0);
            badgeCallback.invoke(Boolean.valueOf(success), Integer.valueOf(count), json.optString("message", null));
        } catch (Exception e) {
            badgeCallback.invoke(Boolean.FALSE, Integer.valueOf(0), "Parsing error: " + e.getMessage());
        }
    }
}
