/*
 * Acts as both the photo-picker result callback and the Volley listener for a profile fetch, and
 * writes everything into the SetupFragment it holds. Picked URIs fill the empty entries of
 * fragment.photoUris in order. A successful fetch replaces every slot with a server image URL,
 * fills the form fields and spinners, and calls updatePhotoViews. Network and parse failures close
 * the progress dialog and show a toast only while the fragment is added.
 */
package app.dating

import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import com.android.volley.Response
import com.android.volley.VolleyError
import com.dravatix.SetupFragment
import com.dravatix.serverLink
import org.json.JSONObject

class ProfileFetchCallback(
    val fragment: SetupFragment
) : ActivityResultCallback<List<Uri>>, Response.Listener<String>, Response.ErrorListener {
    /**
     * Only null slots are filled, left to right. For example, slots [A, null, B, null] with picks
     * [x, y, z] become [A, x, B, y], and z is dropped.
     */
    override fun onActivityResult(uris: List<Uri>) {
        // An empty list, such as a cancelled pick, leaves the slots and views untouched.
        if (!uris.isEmpty()) {
            val photos = fragment.photoUris
            var index = 0
            for (i in photos.indices) {
                if (photos[i] == null && index < uris.size) {
                    photos[i] = uris[index]
                    index++
                }
            }
            fragment.updatePhotoViews()
        }
    }

    override fun onResponse(response: String) {
        val photos = fragment.photoUris
            fragment.progressDialog?.dismiss()
            // A reply that lands after the overlay closed has no screen left to fill.
            if (!fragment.isAdded) return

            Log.d("FetchProfile", "Response: $response")
            try {
                val json = JSONObject(response)
                // Any status other than "success" shows the server's "message", or "Unknown error"
                // when it has none.
                if (json.optString("status") == "success") {

                    val profile = json.getJSONObject("profile")

                // optString turns missing keys into empty strings, so absent fields clear their
                // inputs instead of throwing.
                val name = profile.optString("name", "")
                val age = profile.optString("age", "")
                val height = profile.optString("height", "")
                val gender = profile.optString("gender", "")
                val preference = profile.optString("preference", "")
                val interest = profile.optString("bio", "")
                val images = profile.optJSONArray("images")

                fragment.binding.longitudeInput.setText(name)
                fragment.binding.emailInput.setText(age)
                fragment.binding.latitudeInput.setText(height)
                fragment.binding.usernameInput.setText(interest)


                fragment.binding.usernameInput.setText(interest)
                fragment.selectInterest(interest)


                val genderAdapter = fragment.binding.typeSpinner.adapter
                // The first adapter item whose text equals the gender, ignoring case, is selected.
                // With no match, the spinner keeps its current selection.
                for (i in 0 until genderAdapter.count) {
                    if (genderAdapter.getItem(i).toString().equals(gender, ignoreCase = true)) {
                        fragment.binding.typeSpinner.setSelection(i)
                        break
                    }
                }
                val prefAdapter = fragment.binding.categorySpinner.adapter
                for (i in 0 until prefAdapter.count) {
                    if (prefAdapter.getItem(i).toString().equals(preference, ignoreCase = true)) {
                        fragment.binding.categorySpinner.setSelection(i)
                        break
                    }
                }

                // All slots are cleared first so earlier picks do not remain. When images is
                // absent or empty, every slot stays null.
                for (i in photos.indices) {
                    photos[i] = null

                }
                if (images != null) {
                    // The count is capped at the slot count, so 8 image names with 6 slots fill
                    // indices 0 to 5. An empty name leaves its slot null, and later slots are not
                    // shifted down.
                    val maxCount = Math.min(images.length(), photos.size)
                    for (i in 0 until maxCount) {
                        val imageName = images.optString(i)
                        if (imageName.isNotEmpty()) {
                            photos[i] = Uri.parse(
                                serverLink("media.example") + "/icebreaker/ios/" + imageName
                            )
                        }

                    }
                }
                // Refresh UI

                fragment.updatePhotoViews()

            } else {
                val msg = json.optString("message", "Unknown error")
                Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            // This catch also handles a "success" reply with no "profile" object, because
            // getJSONObject throws in that case.
            e.printStackTrace()
            Toast.makeText(
                fragment.requireContext(),
                "Parse error: ${e.localizedMessage}",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The dialog is dismissed before the isAdded check, so it closes even when the fragment is
     * gone, and requireContext is never reached on a detached fragment.
     */
    override fun onErrorResponse(error: VolleyError) {
            fragment.progressDialog?.dismiss()
            error.printStackTrace()
            if (!fragment.isAdded) return
            Toast.makeText(
                fragment.requireContext(),
                "Network error: ${
                    error.message
                }",
                Toast.LENGTH_LONG
            ).show()
    }
}
