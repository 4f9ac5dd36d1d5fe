/*
 * Reads a profile JSON response for PreviewFragment and passes the result to bindProfile. Any
 * status other than "success" shows a toast, and a network error shows its message.
 */
package app.dating

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.dravatix.PreviewFragment
import com.dravatix.serverLink
import org.json.JSONArray
import org.json.JSONObject

class ProfileLoadListener(private val fragment: PreviewFragment): Response.Listener<String>, Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Toast.makeText(fragment.requireContext(), "Network Error: ${error.message}", Toast.LENGTH_SHORT).show()
    }

    override fun onResponse(response: String) {
        try {
            val json = JSONObject(response)
            // getString throws when "status" is missing, and that exception ends in the catch
            // below rather than in the failure toast.
            if (json.getString("status") == "success") {
                val profile = json.getJSONObject("profile")

                // A missing or non-array "images" field gives an empty list, so the profile still
                // binds with no photos.
                val imgArray = profile.optJSONArray("images") ?: JSONArray()
                val imageUrls = mutableListOf<String>()
                for (i in 0 until imgArray.length()) {
                    // Each entry is treated as a relative path and joined to the server base plus
                    // "/icebreaker/ios/".
                    imageUrls.add(serverLink("server.example") + "/icebreaker/ios/" + imgArray.getString(i))
                }

                // Missing fields use the given defaults: age becomes 0 and the text fields become
                // "". name is read with optString's own default.
                val datingProfile = DatingUserProfile(
                    name = profile.optString("name"),
                    age = profile.optInt("age", 0),
                    height = profile.optString("height", ""),
                    bio = profile.optString("bio", ""),
                    photos = imageUrls,
                    gender = profile.optString("gender", ""),
                    preference = profile.optString("preference", "")
                )

                fragment.bindProfile(datingProfile)

            } else {
                Toast.makeText(fragment.requireContext(), "Failed to load profile", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Parse errors are only printed, so the user sees no message and bindProfile is not
            // called.
            e.printStackTrace()
        }
    }
}
