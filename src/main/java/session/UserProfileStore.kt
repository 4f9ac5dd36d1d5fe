/*
 * Caches the user's profile in SharedPreferences and refreshes it over the network. Construction
 * loads the cached values into the fields and then queues a profile request, and saveProfile
 * writes the fields back.
 */
package session

import android.content.Context
import app.callbacks.DispatchCallback
import app.dating.ProfileRequest
import app.work2.ContextHelper
import com.android.volley.Response

/** The logged-in user's profile: cached "UserProfile" prefs, refreshed from get_profile (DispatchCallback kind 17 fills the fields, then calls [onLoaded]). */
class UserProfileStore(private val context: Context, private val email: String, @JvmField val onLoaded: Any?) {
    @JvmField var username: String = ""
    @JvmField var status: String = ""
    @JvmField var instagramLink: String = ""
    @JvmField var linkedinLink: String = ""
    @JvmField var profileImageUrl: String = ""

    /**
     * This is a getter, so each use fetches the preferences again.
     */
    private val prefs get() = context.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)

    /**
     * This block must stay below the field declarations. Initializers run in order, so moving it
     * up would let the empty defaults overwrite the loaded values.
     */
    init {
        loadProfile()
    }

    fun loadProfile() {
        username = prefs.getString("username", "") ?: ""
        status = prefs.getString("status", "") ?: ""
        instagramLink = prefs.getString("instagramLink", "") ?: ""
        linkedinLink = prefs.getString("linkedinLink", "") ?: ""
        // The key's casing differs from the property name; saveProfile writes the same
        // profileImageURL key.
        profileImageUrl = prefs.getString("profileImageURL", "") ?: ""
        // The error listener ignores failures, so on error the cached values stay.
        val request = ProfileRequest(hashMapOf("email" to email), DispatchCallback(17, this, email), Response.ErrorListener { }, 0)
        ContextHelper.getRequestQueue(context).add(request)
    }

    fun saveEmail(email: String) {
        prefs.edit().putString("email", email).apply()
    }

    fun saveProfile() {
        // apply updates memory at once and writes to disk in the background.
        prefs.edit()
            .putString("username", username)
            .putString("status", status)
            .putString("instagramLink", instagramLink)
            .putString("linkedinLink", linkedinLink)
            .putString("profileImageURL", profileImageUrl)
            .apply()
    }
}
