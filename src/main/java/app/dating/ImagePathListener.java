/*
 * Handles a server reply that should carry an image path. The callback gets the path string when
 * the JSON reply has success true. It gets null on a network error, on a false success flag, or on
 * a body that is not valid JSON.
 */
package app.dating;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.work.ActionLambda;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImagePathListener implements Response.Listener<String>, Response.ErrorListener {
    public final ActionLambda callback;

    public ImagePathListener(ActionLambda actionLambda) {
        this.callback = actionLambda;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ActionLambda actionLambda = this.callback;
        // Even on a network failure the callback still runs, with null, so callers always hear
        // back once per reply.
        volleyError.printStackTrace();
        actionLambda.invoke(null);
    }

    @Override
    public void onResponse(String body) {
        ActionLambda actionLambda = this.callback;
        try {
            JSONObject jSONObject = new JSONObject(body);
            // getBoolean throws when "success" is missing or not a boolean, which lands in the
            // catch and also yields null.
            if (jSONObject.getBoolean("success")) {
                String string = jSONObject.getString("image_path");
                System.out.println("image path: " + string);
                actionLambda.invoke(string);
                return;
            }
            actionLambda.invoke(null);
        } catch (JSONException e) {
            e.printStackTrace();
            actionLambda.invoke(null);
        }
    }
}
