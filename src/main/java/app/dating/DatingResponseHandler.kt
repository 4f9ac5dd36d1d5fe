/*
 * Turns two server replies for the dating screen into fragment state. The first yields a username
 * list and chains a profile query for the current user; the second rebuilds the fragment's profile
 * lists and redraws them. It mutates the fragment's lists, adapter and current-profile fields
 * directly, and each error path here ends with setLoading(false).
 */
package app.dating

import android.util.Log
import app.callbacks.ResultDispatcher
import app.callbacks.DispatchCallback
import app.work2.ContextHelper
import com.android.volley.Response
import com.android.volley.VolleyError
import com.dravatix.DatingFragment
import org.json.JSONArray
import org.json.JSONObject

/**
 * Volley listeners for DatingFragment, parameterized by mode.
 * mode 0: parses the rejected usernames, then queries the profiles
 * mode 1: parses, filters and shows the profiles
 * Errors print the stack trace and call setLoading(false).
 */
class DatingResponseHandler(private val fragment: DatingFragment, private val mode: Int) :
    Response.ErrorListener, Response.Listener<String> {

    override fun onErrorResponse(error: VolleyError) {
        when (mode) {
            0 -> {
                error.printStackTrace()
                fragment.setLoading(false)
            }
            else -> {
                error.printStackTrace()
                fragment.setLoading(false)
            }
        }
    }

    override fun onResponse(response: String) {
        when (mode) {
            0 -> {
                try {
                    val jsonResponse = JSONObject(response)
                    // A missing or non-array usernames key becomes an empty array, so the loop
                    // adds nothing and the query is still sent.
                    val usernamesArray = jsonResponse.optJSONArray("usernames") ?: JSONArray()
                    val rejectedUsernames = arrayListOf<String>()

                    for (i in 0 until usernamesArray.length()) {
                        rejectedUsernames.add(usernamesArray.getString(i))
                    }
                    print("This is the list of all usernames to be fetch: $rejectedUsernames")

                    // requireContext() throws if the fragment is detached, and username!! throws
                    // when it is null; either lands in the catch below, which clears the loading
                    // state and sends no request.
                    val context = fragment.requireContext()
                    val username = fragment.username

                    // Callbacks for the profile query
                    val onProfilesQueried = BlockedUsersCallback(fragment, rejectedUsernames, 0)
                    val onProfilesQueryFailed = BlockedUsersCallback(fragment, rejectedUsernames, 1)

                    val queue = ContextHelper.getRequestQueue(context)

                    // The same onProfilesQueryFailed instance goes into both DispatchCallback and
                    // ResultDispatcher.
                    val queryProfileRequest = ServerRequest(
                        username!!,
                        DispatchCallback(4, onProfilesQueried, onProfilesQueryFailed),
                        ResultDispatcher(onProfilesQueryFailed, 8)
                    )
                    queue.add(queryProfileRequest)

                } catch (e: Exception) {
                    e.printStackTrace()
                    fragment.setLoading(false)
                }
            }
            1 -> {
                try {
                    val jsonResponse = JSONObject(response)
                    val profilesArray = jsonResponse.optJSONArray("profiles") ?: JSONArray()

                    // Both lists are cleared before parsing, so each reply replaces earlier
                    // results. If parsing throws part way, pendingProfiles keeps only what was
                    // parsed so far and profiles stays empty.
                    val pendingProfiles = fragment.pendingProfiles
                    pendingProfiles.clear()
                    val profiles = fragment.profiles
                    profiles.clear()

                    // Parse profiles into the allProfiles list
                    for (i in 0 until profilesArray.length()) {
                        val profileJson = profilesArray.getJSONObject(i)
                        val imagesArray = profileJson.optJSONArray("images") ?: JSONArray()
                        val images = mutableListOf<String>()

                        for (j in 0 until imagesArray.length()) {
                            images.add(imagesArray.getString(j))
                        }

                        val name = profileJson.optString("name")
                        // A missing age defaults to 0, which the range filter below drops unless
                        // minAge is 0 or less.
                        val age = profileJson.optInt("age", 0)
                        val height = profileJson.optString("height")
                        val gender = profileJson.optString("gender")
                        val bio = profileJson.optString("bio")
                        val preference = profileJson.optString("preference", "")

                        pendingProfiles.add(
                            DatingUserProfile(
                                name, age, height, bio, images, gender , preference
                            )
                        )
                        println("allProfiles: $pendingProfiles")
                    }

                    // Filter the profiles based on the selected age range and add to profiles list
                    val filteredList = pendingProfiles.filter { it.age in fragment.minAge..fragment.maxAge }
                    val finalListToAdd = filteredList.filter { it.name !in fragment.rejectedUsers } // Exclude profiles with names in rejectedUsers

                    profiles.addAll(finalListToAdd)

                    Log.d("DatingFragment", "filteredList: $filteredList")
                    Log.d("DatingFragment", "profiles after addAll: $profiles")

                    // The adapter is notified before the empty check, so a cleared list is also
                    // redrawn. adapter!! throws if the adapter is unset, and the catch logs that.
                    fragment.adapter!!.notifyDataSetChanged()

                    if (profiles.isEmpty()) {
                        fragment.showNoMatchesDialog()
                        // Returning here still runs the finally block, so loading is switched off
                        // after the dialog too.
                        return
                    }

                    // currentProfile and the photo index are set here only when exactly one
                    // profile remains; otherwise they keep their earlier values.
                    if (profiles.size == 1) {
                        fragment.currentProfile = profiles.first()
                        fragment.currentPhotoIndex = 0
                        fragment.updateIndicators()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    fragment.setLoading(false)
                }
            }
        }
    }
}
