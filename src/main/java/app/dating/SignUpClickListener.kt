/*
 * Click handler for the sign-up screen: action 0 opens the system photo picker limited to images,
 * with the result going to imagePickerLauncher's callback, and any other value turns the terms
 * text red and opens the terms page.
 */
package app.dating

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.dravatix.SignUpActivity

class SignUpClickListener(val activity: SignUpActivity, val action: Int) :
    View.OnClickListener {
    @Override
    override fun onClick(v: View?) {
        when (this.action) {
            0 -> {
                // Pick image
                this.activity.imagePickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }

            else -> {
                // Handle terms/policy link
                this.activity.tvTermsPolicy.setTextColor(Color.RED)
                // startActivity throws ActivityNotFoundException if no installed app handles the
                // VIEW intent.
                this.activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://terms.example/terms-of-service.html")
                    )
                )
            }
        }
    }
}
