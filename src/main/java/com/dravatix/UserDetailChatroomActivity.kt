/*
 * Shows another user's details for a username passed in the intent. It sends a FetchUserRequest
 * through TeeRepository. On success it fills the username, a multi-line details text and the
 * banner image, then wires the action button to a UserDetailClickListener. A missing username
 * shows a toast and closes the screen, while a failed request only shows a toast.
 */
package com.dravatix

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.FetchUserRequest
import app.dating.UserDetailClickListener
import com.bumptech.glide.Glide
import network.TeeRepository

class UserDetailChatroomActivity : AppCompatActivity() {
    /**
     * Read from the UserProfile preferences in onCreate, falling back to the text N/A when no
     * username is stored.
     */
    var currentUsername: String? = null
    private lateinit var avatarImage: ImageView
    private lateinit var usernameText: TextView
    private lateinit var statusText: TextView
    private lateinit var leftActionIcon: ImageView
    private lateinit var rightActionIcon: ImageView
    private lateinit var actionButton: Button
    /**
     * These getters return the lateinit views assigned in onCreate, so reading them before then
     * throws UninitializedPropertyAccessException.
     */
    val usernameTextView: TextView get() = usernameText
    val statusTextView: TextView get() = statusText
    val backgroundImageView: ImageView get() = avatarImage
    val instagramIcon: ImageView get() = leftActionIcon
    val linkedinIcon: ImageView get() = rightActionIcon
    val chatButton: Button get() = actionButton

    @SuppressLint("DefaultLocale")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_detail_chatroom)

        val rootView = findViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val sharedPreferences = getSharedPreferences("UserProfile", MODE_PRIVATE)
        currentUsername = sharedPreferences.getString("username", "N/A").toString()

        avatarImage = findViewById(R.id.profile_banner_image)
        usernameText = findViewById(R.id.text_username)
        statusText = findViewById(R.id.status_text)
        leftActionIcon = findViewById(R.id.left_action_icon)
        rightActionIcon = findViewById(R.id.right_action_icon)
        actionButton = findViewById(R.id.action_button)

        val ivBackBtn: ImageView = findViewById(R.id.ivBackButton)
        ivBackBtn.setOnClickListener {
            finish()
        }

        val rawUsername = intent.getStringExtra("username")
        if (rawUsername != null) {
            // Both callbacks use this activity and its views. Inside the success callback, a
            // status that is missing or equal to the text null is shown as N/A; any other status
            // is wrapped in quotes, so busy shows as "busy".
            TeeRepository.getInstance(this).request(
                FetchUserRequest(rawUsername, { response ->
                    val statusValue = if(((response["status"] == "null" || response["status"] == null) )) "N/A" else "\"${response["status"]}\""
                    usernameText.text = response["username"].toString()
                    // Only is_user false together with is_busi true selects the layout that has
                    // Website and no Age or Sexuality. Any other mix, including missing keys,
                    // falls to the personal layout. Missing values print as null in the templates.
                    if (response["is_user"] == false && response["is_busi"] == true) {
                        statusText.text = "Heading: ${response["heading"]}\nStatus: $statusValue\nLocation: ${response["location"]}\nBit of Bio: \"${response["bio"]}\"\nWebsite: ${response["website"]}"
                    } else {
                        statusText.text = "Age: ${response["age"]}\nHeading: ${response["heading"]}\nStatus: $statusValue\nLocation: ${response["location"]}\nBit of Bio: \"${response["bio"]}\"\nSexuality: ${response["sexuality"]}"
                    }
                    // Glide ties the image load to this activity's lifecycle.
                    Glide.with(this).load(response["profile_image_path"]).into(avatarImage)
                    // The button gets its listener only after a successful fetch; before that, or
                    // after an error, no listener is set here.
                    actionButton.setOnClickListener(UserDetailClickListener(this, response["profile_image_path"].toString()))
                }, { Toast.makeText(this, "Failed to load user", Toast.LENGTH_SHORT).show() })
            )
        } else {
            Toast.makeText(this, "No username provided", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    companion object { const val DEFAULT_VALUE = 0 }
}
