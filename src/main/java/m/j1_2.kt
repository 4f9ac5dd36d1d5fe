package m

import android.content.Context
import app.callbacks.DispatchCallback
import app.dating.ProfileRequest
import app.work2.ContextHelper
import com.android.volley.Response

/** The logged-in user's profile: cached "UserProfile" prefs, refreshed from get_profile (DispatchCallback kind 17 fills l..p). */
class j1_2(private val context: Context, private val email: String, @JvmField val k: Any?) {
    @JvmField var l: String = ""
    @JvmField var m: String = ""
    @JvmField var n: String = ""
    @JvmField var o: String = ""
    @JvmField var p: String = ""

    val username: String get() = l

    private val prefs get() = context.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)

    init {
        loadProfile()
    }

    fun loadProfile() {
        l = prefs.getString("username", "") ?: ""
        m = prefs.getString("status", "") ?: ""
        n = prefs.getString("instagramLink", "") ?: ""
        o = prefs.getString("linkedinLink", "") ?: ""
        p = prefs.getString("profileImageURL", "") ?: ""
        val request = ProfileRequest(hashMapOf("email" to email), DispatchCallback(17, this, email), Response.ErrorListener { }, 0)
        ContextHelper.getRequestQueue(context).add(request)
    }

    fun d(email: String) {
        prefs.edit().putString("email", email).apply()
    }

    fun c() {
        prefs.edit()
            .putString("username", l)
            .putString("status", m)
            .putString("instagramLink", n)
            .putString("linkedinLink", o)
            .putString("profileImageURL", p)
            .apply()
    }
}
