/*
 * Runs the sign-up screen. It hands the email, username and password fields to click, focus and
 * text listeners. It lets the user pick a profile photo, which is decoded, rotated to match its
 * EXIF orientation and shown. It also opens a dialog that cannot be cancelled and locks the form
 * while it is up. onSaveInstanceState writes the picked image URI and whether the dialog was
 * showing. onRestoreInstanceState reads them back, decodes the photo again and reopens the dialog
 * with SignUpForm.otpCode as its message.
 */
package com.dravatix

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import app.dating.ClickActionListener
import app.dating.EmailFocusListener
import app.dating.FormClickListener
import app.dating.MultiActionClickListener
import app.dating.PasswordStrengthWatcher
import app.dating.SignUpClickListener
import app.dating.SpaceBlockingFilter
import session.SignUpForm
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class SignUpActivity : AppCompatActivity() {
    /**
     * Holds the dialog built by showInputDialog. It stays null until the dialog is first opened,
     * and onSaveInstanceState saves its isShowing flag only when it is non-null.
     */
    var progressDialog: AlertDialog? = null
    private lateinit var tvSignUpTitle: TextView
    /**
     * URI of the first picked image. It is the only photo state that onSaveInstanceState saves, as
     * a string under KEY_SELECTED_IMAGE_URI.
     */
    var selectedImageUri: Uri? = null
    lateinit var tvTermsPolicy: TextView
    /**
     * Decoded bitmap after orientation correction, the same one set on the profile picture view.
     */
    var selectedImage: Bitmap? = null
    lateinit var textViewPasswordStrengthIndicator: TextView
    var isBusy = false
    /**
     * showInputDialog resets this to 0 each time it builds a dialog.
     */
    var dialogResult = 0
    val maxSelection = 3
    var lastUpdateTime = 0L
    val timeoutMillis = 60000L

    /**
     * The contract lets the picker return up to MAX_SELECTION items, but only the first URI is
     * used. An empty or null result leaves the current photo and URI unchanged.
     */
    val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(MAX_SELECTION)
    ) { uris ->
        uris?.let {
            if (it.isNotEmpty()) {
                selectedImageUri = it.first()
                selectedImageUri?.let { uri ->
                    val source = ImageDecoder.createSource(contentResolver, uri)
                    // A decode failure ends the block early. By then selectedImageUri already
                    // points to the new URI, while selectedImage and the view still hold the
                    // previous picture.
                    var decodedBitmap = try { ImageDecoder.decodeBitmap(source) } catch (e: Exception) { return@let }
                    // Opens a second stream on the same URI to read EXIF, so a photo stored
                    // sideways is shown upright.
                    decodedBitmap = correctImageOrientation(decodedBitmap, uri)
                    selectedImage = decodedBitmap

                    val imageView = findViewById<ShapeableImageView>(R.id.ivProfilePicSignUp)
                    imageView.setImageBitmap(decodedBitmap)
                }
            }
        }
    }

    /**
     * Bound to API 33 and above by the annotation. Builds the form and attaches every listener. If
     * the bundle holds a Bitmap parcelable under selectedImage, that bitmap is shown at once.
     */
    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        val rootView = findViewById<View>(android.R.id.content)
        // Pads the content root by the system bar insets so the form does not sit under the status
        // or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Lets the window resize when the keyboard opens; the inset listener on layoutMainSignUp
        // below then sizes the bottom padding.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        tvTermsPolicy = findViewById(R.id.tvTermsPolicy)
        val layoutMainSignUp = findViewById<RelativeLayout>(R.id.layoutMainSignUp)
        val fabSignUp: FloatingActionButton = findViewById(R.id.fabSignUp)
        val ivProfilePicSignUp: ShapeableImageView = findViewById(R.id.ivProfilePicSignUp)
        val etEmailSignUp: TextInputEditText = findViewById(R.id.etEmailSignUp)
        val etUsernameSignUp: TextInputEditText = findViewById(R.id.etUsernameSignUp)
        val etPasswordSignUp: TextInputEditText = findViewById(R.id.etPasswordSignUp)
        val btnSignUp: MaterialButton = findViewById(R.id.btnSignUp)
        val progressBarSignUp: ProgressBar = findViewById(R.id.progressBarSignUp)
        val passLayout = findViewById<TextInputLayout>(R.id.passLayout)
        tvSignUpTitle = findViewById(R.id.tvSignUpTitle)
        textViewPasswordStrengthIndicator = findViewById(R.id.textViewPasswordStrengthIndicator)

        fabSignUp.setOnClickListener {
            // Asks the picker for images only; the result arrives in the imagePickerLauncher
            // callback.
            imagePickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        if (savedInstanceState != null) {
            selectedImage = savedInstanceState.getParcelable("selectedImage")
            selectedImage?.let {
                val ivProfilePic = findViewById<ShapeableImageView>(R.id.ivProfilePicSignUp)
                ivProfilePic.setImageBitmap(it)
            }
        }

        // FormClickListener handles submission; it receives the three fields, the button and the
        // progress bar.
        btnSignUp.setOnClickListener(FormClickListener(this, etEmailSignUp, etUsernameSignUp, etPasswordSignUp, btnSignUp, progressBarSignUp, 2))

        ViewCompat.setOnApplyWindowInsetsListener(layoutMainSignUp) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val keyboard = insets.getInsets(WindowInsetsCompat.Type.ime())
            // An open keyboard's inset replaces the navigation bar inset rather than adding to it.
            // For example, an 800 px keyboard with a 48 px bar gives 800 px bottom padding, not
            // 848.
            val paddingBottom = if (keyboard.bottom > 0) keyboard.bottom else systemBars.bottom
            v.updatePadding(top = systemBars.top, bottom = paddingBottom)
            insets
        }

        etEmailSignUp.onFocusChangeListener = EmailFocusListener(etEmailSignUp, this)

        // End icon clears the password text
        passLayout.setEndIconOnClickListener {
            // Clears only when there is text, so tapping the icon on an empty field leaves the
            // helper text as it is.
            if (etPasswordSignUp.text?.isNotEmpty() == true) {
                etPasswordSignUp.text?.clear()  // Clear text
                passLayout.isHelperTextEnabled = false  // Remove helper text
            }
        }

        // Assigning the array replaces any filters the field already had.
        etUsernameSignUp.filters = arrayOf(SpaceBlockingFilter(1))
        etPasswordSignUp.addTextChangedListener(PasswordStrengthWatcher(etPasswordSignUp, this))
        etPasswordSignUp.filters = arrayOf(SpaceBlockingFilter(1))

        val fullText = "By signing up, you agree to the <b>Privacy Policy</b> and <b>Terms of Service</b>."
        // FROM_HTML_MODE_LEGACY turns the b tags into bold spans. The click listener below covers
        // the whole text view, not each bold phrase.
        tvTermsPolicy.text = Html.fromHtml(fullText, Html.FROM_HTML_MODE_LEGACY)

        tvTermsPolicy.setOnClickListener(SignUpClickListener(this, 1))
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Only the URI survives recreation, so the bitmap is decoded again here, this time through
        // MediaStore rather than ImageDecoder.
        savedInstanceState.getString(KEY_SELECTED_IMAGE_URI)?.let {
            selectedImageUri = it.toUri()
            selectedImageUri?.let { uri ->
                var decodedBitmap = try { MediaStore.Images.Media.getBitmap(contentResolver, uri) } catch (e: Exception) { return@let }
                // Orientation has its own try because correctImageOrientation throws when the
                // stream cannot be opened. Either failure leaves selectedImage unset.
                decodedBitmap = try { correctImageOrientation(decodedBitmap, uri) } catch (e: Exception) { return@let }
                selectedImage = decodedBitmap

                val imageView = findViewById<ShapeableImageView>(R.id.ivProfilePicSignUp)
                imageView.setImageBitmap(decodedBitmap)
            }
        }

        // Reopens the dialog with SignUpForm.otpCode as its message and a callback that ignores
        // the result.
        if(savedInstanceState.getBoolean("isDialogShowing", false)) showInputDialog(SignUpForm.otpCode){}
    }

    /**
     * Reads the EXIF orientation tag from a fresh stream on the URI and rotates by 90, 180 or 270
     * degrees. Any other value, including a missing tag or a mirrored orientation, returns the
     * input bitmap unchanged. A null stream throws at the double-bang.
     */
    fun correctImageOrientation(bitmap: Bitmap, imageUri: Uri): Bitmap {
        val inputStream = contentResolver.openInputStream(imageUri)
        val exif = inputStream!!.use { ExifInterface(it) }
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        val rotatedBitmap = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bitmap, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bitmap, 180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(bitmap, 270f)
            else -> bitmap
        }
        return rotatedBitmap
    }

    /**
     * createBitmap with the rotation matrix and filtering builds a new bitmap sized to the rotated
     * bounds. Width and height swap for 90 and 270, so 4000x3000 becomes 3000x4000.
     */
    private fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This key is written only once a dialog has been created. onRestoreInstanceState treats a
        // missing key as false.
        progressDialog?.let { outState.putBoolean("isDialogShowing", it.isShowing) }
        selectedImageUri?.let {
            outState.putString(KEY_SELECTED_IMAGE_URI, it.toString())
        }
    }
    /**
     * Disables the three fields, the sign-up button and the photo button, then shows the dialog.
     * The OK button goes to MultiActionClickListener with the input field, message and callback.
     * The resend link goes to ClickActionListener. The cancel link dismisses the dialog and
     * re-enables the form.
     */
    fun showInputDialog(message: String, onResult: (Boolean) -> Any) {
        findViewById<TextInputEditText>(R.id.etEmailSignUp).isEnabled = false
        findViewById<TextInputEditText>(R.id.etUsernameSignUp).isEnabled = false
        findViewById<TextInputEditText>(R.id.etPasswordSignUp).isEnabled = false
        findViewById<MaterialButton>(R.id.btnSignUp).isEnabled = false
        findViewById<FloatingActionButton>(R.id.fabSignUp).isEnabled = false

        val dialogView = layoutInflater.inflate(R.layout.dialog_with_input_or_message, null)
        val editText = dialogView.findViewById<TextInputEditText>(R.id.etDialogInput)
        val btnDialogOk = dialogView.findViewById<MaterialButton>(R.id.btnDialogOk)
        val tvDialogCancel = dialogView.findViewById<TextView>(R.id.tvDialogCancel)

        dialogResult = 0

        // Because the dialog cannot be cancelled, back presses and outside taps do not dismiss it.
        progressDialog = AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create()

        @Suppress("UNCHECKED_CAST")
        btnDialogOk.setOnClickListener(MultiActionClickListener(editText, message, this, onResult as (Boolean) -> Unit))
        val tvDialogResend = dialogView.findViewById<TextView>(R.id.tvDialogResend)
        tvDialogResend.setOnClickListener(ClickActionListener(this, tvDialogResend, message, 6))

        tvDialogCancel.setOnClickListener {
            progressDialog?.dismiss()
            // Re-enables exactly the five views disabled at the top of this method.
            listOf(R.id.etEmailSignUp, R.id.etUsernameSignUp, R.id.etPasswordSignUp, R.id.btnSignUp, R.id.fabSignUp).forEach { findViewById<View>(it).isEnabled = true }
        }

        progressDialog?.show()
    }

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
        /**
         * Bundle key shared by onSaveInstanceState and onRestoreInstanceState.
         */
        const val KEY_SELECTED_IMAGE_URI = "selectedImageUri"
        /**
         * Upper bound passed to the multiple-media picker contract.
         */
        const val MAX_SELECTION = 3
    }
}
