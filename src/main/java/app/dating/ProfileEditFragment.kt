/*
 * Builds the profile editing screen from the private "UserProfile" preferences, which onCreateView
 * reads to fill the labels, links, status spinner and two toggles. When the dating toggle was
 * never stored locally, a Volley request asks the server for it, and the reply only touches the
 * toggle while the fragment is still added. A stored image URL is loaded twice: Glide draws it
 * straight away, and an IO coroutine decodes the same URL and hands the bitmap back on the main
 * thread through the continuation functions. Button clicks go to ProfileActionClickListener with a
 * mode number. The companion holds the password scoring, rotation and resize-and-upload helpers.
 */
package app.dating

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.edit
import androidx.core.widget.addTextChangedListener
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.callbacks.ResultDispatcher
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import app.work2.ContextHelper
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dravatix.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.UUID

class ProfileEditFragment : Fragment() {

    /**
     * These lateinit views are assigned only in onCreateView, so reading one before that runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var profileImage: ShapeableImageView
    lateinit var floatingActionButtonCamera: FloatingActionButton
    lateinit var usernameTextView: TextView
    lateinit var emailTextView: TextView
    lateinit var statusSpinner: Spinner
    lateinit var instagramEditText: TextInputEditText
    lateinit var linkedinEditText: TextInputEditText
    lateinit var btnSaveProfile: MaterialButton
    lateinit var newPasswordEditText: TextInputEditText
    lateinit var passwordStrengthTextView: TextView
    lateinit var changePasswordButton: MaterialButton
    lateinit var loadingImageTextView: TextView
    lateinit var reportAbuse: MaterialButton
    lateinit var blockedUsers: MaterialButton
    /**
     * Set in onCreateView, so logTag and onResume both depend on onCreateView having run first.
     */
    lateinit var sharedPreferences: SharedPreferences

    var profileEdited = false
    /**
     * Filled from the saved instance state in onCreateView when that bundle holds a bitmap under
     * "selectedImage".
     */
    var selectedImage: Bitmap? = null

    /**
     * Re-read from preferences on each access, and yields an empty string when no email is stored.
     */
    val logTag: String get() = sharedPreferences.getString("email", "") ?: ""

    /**
     * Registered in a property initializer so the launcher exists before the fragment is created,
     * as the Activity Result API requires; results are passed to ResultDispatcher with mode 0.
     */
    val imagePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultDispatcher(this, 0))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_profile_edit, container, false)

        // UI bindings
        val statusEntries = resources.getStringArray(R.array.status_array)
        profileImage = view.findViewById(R.id.profile_image)
        floatingActionButtonCamera = view.findViewById(R.id.camera_fab)
        usernameTextView = view.findViewById(R.id.username_text)
        emailTextView = view.findViewById(R.id.email_text)
        statusSpinner = view.findViewById(R.id.status_spinner)
        instagramEditText = view.findViewById(R.id.instagram_link)
        linkedinEditText = view.findViewById(R.id.linkedin_link)
        btnSaveProfile = view.findViewById(R.id.btn_save_profile)
        newPasswordEditText = view.findViewById(R.id.new_password)
        passwordStrengthTextView = view.findViewById(R.id.password_strength)
        changePasswordButton = view.findViewById(R.id.change_password_button)
        loadingImageTextView = view.findViewById(R.id.loading_image_text)
        reportAbuse = view.findViewById(R.id.report_abuse)
        blockedUsers = view.findViewById(R.id.blocked_users_button)
        // This is the same preferences file that saveProfileData writes and onResume re-reads.
        sharedPreferences = requireContext().getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        val imageUrl: String? = sharedPreferences.getString("profileImageURL", null)
        // Converting a null URL gives the text "null", but url is only used inside the non-empty
        // check further down.
        val url = imageUrl.toString()
        val datingToggle = view.findViewById<SwitchMaterial>(R.id.switch_toggle_dating)
        val statusToggle = view.findViewById<SwitchMaterial>(R.id.switch_toggle_status)
        // Load from preferences
        val localDating = sharedPreferences.getBoolean("status_dating_toggle", false)
        val username = sharedPreferences.getString("username", "") ?: ""
        datingToggle.isChecked = localDating
        // The thumb colour shows the stored value right away, before any server reply can change
        // it.
        datingToggle.thumbTintList = ColorStateList.valueOf(
            if (localDating) requireContext().getColor(android.R.color.holo_red_light) else requireContext().getColor(
                android.R.color.darker_gray
            )
        )
        // The server is asked only when this key was never written and a username is known. Once
        // the toggle listener writes the key, later views skip the request.
        if (!sharedPreferences.contains("status_dating_toggle")) {
            if (username.isNotEmpty()) {
                val context = requireContext()

                // Applies the dating state reported by the server to the toggle
                val onDatingStatus: (Boolean) -> Unit = { dating ->
                    datingToggle.isChecked = dating
                    datingToggle.thumbTintList = ColorStateList.valueOf(
                        if (dating)
                            requireContext().getColor(android.R.color.holo_red_light)
                        else
                            requireContext().getColor(android.R.color.darker_gray)
                    )
                }

                // The reply is read as JSON, and only a value whose text is "1" counts as on. A
                // body that fails to parse falls back to localDating, which is false here because
                // the key is absent.
                val listener = Response.Listener<String> { response ->
                    val dating = try {
                        val json = JSONObject(response)
                        json["status_dating_toggle"].toString() == "1"
                    } catch (_: Exception) {
                        localDating
                    }
                    // Setting isChecked to true here fires the dating listener attached below,
                    // which persists the key and shows the contestant fields. A false reply
                    // changes nothing, so the key stays absent and the next view asks again.
                    if (isAdded) onDatingStatus(dating)
                }

                val errorListener = Response.ErrorListener {
                    if (isAdded) onDatingStatus(localDating)
                }

                val request = ServerRequest(username, listener, errorListener)
                // A 5000 ms timeout with one retry and a multiplier of 1.0 means up to two 5000 ms
                // attempts before errorListener runs.
                request.retryPolicy = DefaultRetryPolicy(5000, 1, 1.0f)
                ContextHelper.getRequestQueue(context).add(request)
            }
        }

        val localStatus = sharedPreferences.getBoolean("status_toggle", false)
        // The stored state is applied before the listener is attached, so restoring it does not
        // write preferences or call ToggleCheckedListener.
        statusToggle.isChecked = localStatus
        statusToggle.thumbTintList = ColorStateList.valueOf(
            if (localStatus) requireContext().getColor(android.R.color.holo_orange_light)
            else requireContext().getColor(android.R.color.darker_gray)
        )

        // On each change the listener delegates to ToggleCheckedListener in mode 0, then persists
        // the new state, then recolours the thumb.
        statusToggle.setOnCheckedChangeListener { _, isChecked ->
            ToggleCheckedListener(this, statusToggle, 0).onCheckedChanged(statusToggle, isChecked)
            sharedPreferences.edit { putBoolean("status_toggle", isChecked) }
            statusToggle.thumbTintList = ColorStateList.valueOf(
                if (isChecked)
                    requireContext().getColor(android.R.color.holo_orange_light)
                else
                    requireContext().getColor(android.R.color.darker_gray)
            )
        }

        // React to toggle state
        datingToggle.setOnCheckedChangeListener { _, isChecked ->
            ToggleCheckedListener(this, datingToggle, 1).onCheckedChanged(datingToggle, isChecked)
            // When the toggle is on, the gender, preference and save-contestant views are shown.
            // When it is off they are set to GONE, so they take no space.
            val state = if (isChecked) View.VISIBLE else View.GONE
            val root = requireView()
            root.findViewById<TextInputLayout>(R.id.gender_layout).visibility = state
            root.findViewById<TextInputLayout>(R.id.preference_layout).visibility = state
            root.findViewById<MaterialButton>(R.id.btn_save_contestant).visibility = state

            sharedPreferences.edit { putBoolean("status_dating_toggle", isChecked) }
            datingToggle.thumbTintList = ColorStateList.valueOf(
                if (isChecked)
                    requireContext().getColor(android.R.color.holo_red_light)  // red thumb when ON
                else
                    requireContext().getColor(android.R.color.darker_gray)   // gray thumb when OFF
            )
        }

        // Glide shows ic_profile while loading and if the load fails.
        if (!imageUrl.isNullOrEmpty()) {
            loadingImageTextView.visibility = View.VISIBLE
            Glide.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.ic_profile)
                .error(R.drawable.ic_profile)
                .circleCrop()
                .into(profileImage)
            // The loading label is hidden after a fixed 500 ms, whether or not Glide has finished
            // by then.
            profileImage.postDelayed({
                loadingImageTextView.visibility = View.GONE
            }, 500)
        }

        // The coroutine decodes the same URL again. If decoding succeeds, its bitmap replaces
        // whatever is in profileImage, and the label is hidden either way.
        if (!imageUrl.isNullOrEmpty()) {
            loadingImageTextView.visibility = View.VISIBLE
            val onImageLoaded: (Bitmap?) -> Unit = { bitmap ->
                if (bitmap != null) profileImage.setImageBitmap(bitmap)
                loadingImageTextView.visibility = View.GONE
            }
            // Decodes the stored profile image off the main thread
            CoroutineScope(Dispatchers.IO).launch {
                // Any exception from URL parsing, connecting or reading gives null. decodeStream
                // also returns null when the bytes are not an image.
                val bitmap = try {
                    URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    null
                }
                // Both continuations switch to Dispatchers.Main before calling onImageLoaded,
                // because views may only be touched on the main thread.
                if (bitmap != null) uploadProfileImageContinuation(onImageLoaded, bitmap)
                else clearProfileImageContinuation(onImageLoaded)
            }
        }
        // When a key is missing, the default string itself is shown as the label text.
        usernameTextView.text = sharedPreferences.getString("username", "Username not found")
        emailTextView.text = sharedPreferences.getString("email", "Email not found")
        instagramEditText.setText(sharedPreferences.getString("instagramLink", ""))
        linkedinEditText.setText(sharedPreferences.getString("linkedinLink", ""))

        // The same status_array feeds both the spinner and the index lookup below, so a stored
        // status maps to its position.
        statusSpinner.adapter =
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                statusEntries
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }

        // Highlight selected status
        val selectedStatus = sharedPreferences.getString("status", null)
        if (selectedStatus != null) {
            // A stored status that is not in the array gives -1, and the spinner keeps its first
            // item.
            val index = statusEntries.indexOf(selectedStatus)
            if (index >= 0) statusSpinner.setSelection(index)
        }

        val emailLayout = view.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.email_layout)
        emailLayout.setEndIconOnClickListener {
            val email = emailTextView.text.toString()
            // The text is empty only when an empty email is stored, because a missing key shows
            // "Email not found".
            if (email.isNotEmpty()) {
                val clipboard =
                    requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Email", email)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(requireContext(), "Email copied!", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "No email found", Toast.LENGTH_SHORT).show()
            }
        }

        floatingActionButtonCamera.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // Picking is allowed only when some app handles the gallery pick that mode 1 launches;
            // otherwise just a toast appears.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                ProfileActionClickListener(this, 1).onClick(it)
            } else showToast(requireContext(), "No gallery app found")
        }

        // After recreation, a bitmap in the bundle under "selectedImage" is shown in place of the
        // stored image.
        if (savedInstanceState != null) {
            savedInstanceState.getParcelable<Bitmap>("selectedImage")?.let {
                selectedImage = it
                profileImage.setImageBitmap(it)
            }
        }

        // Each button passes its click to ProfileActionClickListener, and the mode number (2, 3,
        // 4, 5 or 0) picks the action.
        btnSaveProfile.setOnClickListener {
            ProfileActionClickListener(this, 2).onClick(it)
        }
        changePasswordButton.setOnClickListener(ProfileActionClickListener(this, 3))
        // FieldTextWatcher in mode 1 receives every edit of the new password field.
        newPasswordEditText.addTextChangedListener(FieldTextWatcher(this, 1))
        reportAbuse.setOnClickListener(ProfileActionClickListener(this, 4))
        blockedUsers.setOnClickListener(ProfileActionClickListener(this, 5))
        view.findViewById<MaterialButton>(R.id.delete_account_button).setOnClickListener(ProfileActionClickListener(this, 0))
        view.findViewById<MaterialButton>(R.id.btn_save_contestant).setOnClickListener { updateContestantInfo() }
        return view
    }

    /**
     * Text and status are re-read on every resume, so values saved while the fragment was paused
     * appear. The default "New User" is selected only if it appears in status_array.
     */
    override fun onResume() {
        super.onResume()
        val username = sharedPreferences.getString("username", "Username not found")
        val email = sharedPreferences.getString("email", "Email not found")
        val status = sharedPreferences.getString("status", "New User")
        val instagramLink = sharedPreferences.getString("instagramLink", "")
        val linkedinLink = sharedPreferences.getString("linkedinLink", "")
        usernameTextView.text = username
        emailTextView.text = email
        instagramEditText.setText(instagramLink)
        linkedinEditText.setText(linkedinLink)
        val statusEntries = resources.getStringArray(R.array.status_array)
        val index = statusEntries.indexOf(status)
        if (index >= 0) statusSpinner.setSelection(index)
    }

    companion object {
    /**
     * The rotation is about the origin, and createBitmap returns a new bitmap sized to the rotated
     * bounds. For example, rotating a 400x300 bitmap by 90 degrees gives 300x400, and filtering
     * smooths angles that are not right angles.
     */
    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

        /**
         * The score is one point each for a length of at least 8, an uppercase letter, a digit and
         * a listed symbol. For example, "Passw0rd!" scores 4 and "abc" scores 0.
         */
        fun calculatePasswordStrength(password: String): Int {
            var score = 0
            if (password.length >= 8) score++
            if (password.any { it.isUpperCase() }) score++
            if (password.any { it.isDigit() }) score++
            if (password.any { it in "!@#\$%^&*()_-+=|\\{}[]:;\"'<>,.?/~`" }) score++
            return score.coerceAtMost(4)
        }

        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        /**
         * The longer side is scaled to 1024 and the other keeps the ratio. For example, 3000x2000
         * has ratio 1.5 and becomes 1024x682, 2000x3000 becomes 682x1024, and a square becomes
         * 1024x1024. Smaller images are scaled up the same way.
         */
        fun uploadProfileImage(context: Context, bitmap: Bitmap, username: String) {
            val aspectRatio = bitmap.width.toFloat() / bitmap.height
            val (width, height) = if (aspectRatio > 1) 1024 to (1024 / aspectRatio).toInt()
            else (1024 * aspectRatio).toInt() to 1024

            val resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
            val baos = ByteArrayOutputStream()
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
            val imageBytes = baos.toByteArray()

            // A random UUID in the multipart boundary keeps the boundary from appearing inside the
            // JPEG bytes.
            val boundary = "Boundary-${UUID.randomUUID()}"
            val request = ImageUploadRequest(
                boundary = boundary,
                fileName = username,
                imageBytes = imageBytes,
                listener = Response.ErrorListener { error ->
                    Log.e("UploadError", "Failed to upload image", error)
                    // The toast uses the context passed in, so the caller's context must still be
                    // valid when the error arrives.
                    showToast(context, "Failed to upload image")
                },
                mode = 0
            )
            // Each upload goes through the app's one request queue.
            ContextHelper.getRequestQueue(context).add(request)
        }

    }

    /**
     * Scores map as 0 to weak and 1 to medium, while 2, 3 and 4 all map to strong.
     */
    private fun updatePasswordStrength(password: String) {
        val strength = when (calculatePasswordStrength(password)) {
            0 -> R.string.password_strength_weak
            1 -> R.string.password_strength_medium
            2 -> R.string.password_strength_strong
            else -> R.string.password_strength_strong
        }
        passwordStrengthTextView.text = getString(strength)
    }

    /**
     * The toast appears before the values are written, and apply() commits them to disk
     * asynchronously.
     */
    private fun saveProfileData() {
        showToast(requireContext(), "Profile saved")

        // Update SharedPreferences with the selected status and the latest social links
        val sharedPreferences =
            requireContext().getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // With no spinner selection this passes null, which the preferences editor treats as
        // removing the "status" key.
        editor.putString("status", statusSpinner.selectedItem?.toString())
        editor.putString("instagramLink", instagramEditText.text.toString())
        editor.putString("linkedinLink", linkedinEditText.text.toString())
        editor.apply()  // Save the updated preferences

    }

    private fun changePassword() {
        val newPassword = newPasswordEditText.text.toString()


        val strength = calculatePasswordStrength(newPassword)
        if (strength >= 0) {

            showToast(requireContext(), "Password changed successfully")
        } else {
            showToast(requireContext(), "Weak password, please try a stronger one")
        }
    }

    private fun updateContestantInfo() {
        showToast(requireContext(), "Contestant info updated")
    }

    private fun reportAbuse() {
        showToast(requireContext(), "Abuse report submitted")
    }

    private fun viewBlockedUsers() {
        showToast(requireContext(), "Navigating to Blocked Users list")
        // Implement navigation to Blocked Users list
    }
}
