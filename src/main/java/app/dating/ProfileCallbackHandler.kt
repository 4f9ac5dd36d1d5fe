/*
 * Routes the results of ProfileEditFragment requests to the screen, and callbackId picks the case.
 * Most cases show a toast, case 1 also clears the password fields, and any id not from 0 to 7
 * expects a Bitmap to show as the profile image.
 */
package app.dating

import android.graphics.Bitmap
import android.view.View
import android.widget.Toast

class ProfileCallbackHandler(val fragment: ProfileEditFragment, val callbackId: Int) : Function1<Any?, Unit>{

    override fun invoke(result: Any?) {
        when (callbackId) {
            0 -> {
                // The cases that cast to String throw if the result is null or not a String.
                val errorMessage = result as String
                Toast.makeText(this.fragment.requireContext(), "Error: $errorMessage", Toast.LENGTH_LONG).show()
            }
            1 -> {
                ProfileEditFragment.showToast(this.fragment.requireContext(), "Password updated successfully")
                this.fragment.newPasswordEditText.text?.clear()
                // Empty text clears the strength label left over from the old password.
                this.fragment.passwordStrengthTextView.text = ""
            }
            2 -> {
                val errorMessage = result as String
                ProfileEditFragment.showToast(this.fragment.requireContext(), "Error updating password: $errorMessage")
            }
            3 -> {
                val errorMessage = result as String
                Toast.makeText(this.fragment.requireContext(), "Error: $errorMessage", Toast.LENGTH_LONG).show()
            }
            4 -> {
                val errorMessage = result as String
                Toast.makeText(this.fragment.requireContext(), "Error: $errorMessage", Toast.LENGTH_LONG).show()
            }
            5 -> {
                Toast.makeText(this.fragment.requireContext(), "Map chat request mode activated", Toast.LENGTH_SHORT).show()
            }
            6 -> {
                val errorMessage = result as String
                Toast.makeText(this.fragment.requireContext(), "Error: $errorMessage", Toast.LENGTH_LONG).show()
            }
            7 -> {
                val responseString = result as String
                // Only the exact text success counts; any other reply is shown as it is.
                if (responseString == "success") {
                    Toast.makeText(this.fragment.requireContext(), "Map request deactivated", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this.fragment.requireContext(), "Response: $responseString", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val profileImage = result as Bitmap?
                this.fragment.loadingImageTextView.visibility = View.GONE
                if (profileImage != null) {
                    this.fragment.profileImage.setImageBitmap(profileImage)
                } else {
                    // Uses context? instead of requireContext, so a reply that arrives after the
                    // fragment is detached shows nothing instead of throwing.
                    this.fragment.context?.let { context ->
                        Toast.makeText(context, "Failed to load profile image", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
