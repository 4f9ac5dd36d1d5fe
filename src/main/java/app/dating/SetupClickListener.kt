/*
 * Handles two clicks on the profile setup screen, chosen by mode: 0 validates the form, saves the
 * chosen preference and queues the profile upload, and any other mode opens the photo picker while
 * fewer than four photos are chosen. Validation gathers every missing field and shows them all in
 * one dialog, returning before anything is saved or sent. The same non-cancelable progress dialog
 * is handed to both the response handler and the error handler before the request is queued.
 */
package app.dating

import android.app.AlertDialog
import android.app.ProgressDialog
import android.view.View
import app.callbacks.DispatchCallback
import app.storage.EventStoreTask
import app.work.ActionLambda
import com.dravatix.SetupFragment

class SetupClickListener(
    val fragment: SetupFragment,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // The binding names do not match their contents: longitudeInput holds the name,
                // emailInput the age, latitudeInput the height and usernameInput the bio.
                val name = fragment.binding.longitudeInput.text.toString().trim()
                val ageText = fragment.binding.emailInput.text.toString().trim()
                val heightText = fragment.binding.latitudeInput.text.toString().trim()
                val bio = fragment.binding.usernameInput.text.toString().trim()
                // Empty or non-numeric age becomes 0, so it fails the 18+ check below instead of
                // throwing.
                val age = ageText.toIntOrNull() ?: 0

                val missingFields = mutableListOf<String>()
                if (name.isEmpty()) missingFields.add("Name")
                if (age < 18) missingFields.add("Age (18+)")
                if (heightText.isEmpty()) missingFields.add("Height")
                if (bio.isEmpty()) missingFields.add("Bio / Interests")
                // An empty gender or preference string means position 0 was chosen in the spinner,
                // which counts as no selection.
                if (fragment.photoUriList.isEmpty()) missingFields.add("At least one photo")
                if (fragment.gender.isEmpty()) missingFields.add("Select your gender")
                if (fragment.preferredGender.isEmpty()) missingFields.add("Select preference")

                if (missingFields.isNotEmpty()) {
                    val errorMessage = "Please complete the following fields:\n" +
                            missingFields.joinToString("\n")

                    AlertDialog.Builder(fragment.requireContext())
                        .setTitle("Incomplete Profile")
                        .setMessage(errorMessage)
                        .setPositiveButton("OK", null)
                        .show()
                    return
                }

                val uriList = fragment.photoUriList.map { it.toString() }
                val profile = DatingUserProfile(
                    name = name,
                    age = age,
                    height = heightText,
                    bio = bio,
                    gender= fragment.gender,
                    preference = fragment.preferredGender,
                    photos = uriList.toMutableList()
                )

                val prefs = fragment.sharedPreferences
                // The preference is stored before the upload is sent, so it stays saved even if
                // the upload later fails.
                prefs.edit().putString("preference", fragment.preferredGender).apply()

                val onSuccess = ActionLambda(fragment, 5)

                // Shown before the request is queued and not cancelable, so the user cannot
                // dismiss it while the upload runs.
                val progressDialog = ProgressDialog(fragment.requireContext()).apply {
                    setMessage("Uploading profile...")
                    setCancelable(false)
                    show()
                }

                val onResponse = EventStoreTask(progressDialog, fragment, onSuccess, 6)

                val onError = DispatchCallback(18, progressDialog, fragment)

                val uploadRequest = ProfileUploadRequest(profile, fragment, onResponse, onError)
                RequestQueueSingleton.getInstance(fragment.requireContext()).requestQueue.add(uploadRequest)
            }

            else -> {
                // Caps the selection at four photos; at four or more the click does nothing.
                if (fragment.photoUriList.size < 4) {
                    fragment.photoPickerLauncher.launch("image/*")
                }
            }
        }
    }

}
