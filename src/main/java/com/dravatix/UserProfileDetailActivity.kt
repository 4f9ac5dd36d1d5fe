/*
 * Shows a profile passed in the intent as a serialized UserProfile. The banner, username and
 * status come straight from that object. The two icons open its Instagram and LinkedIn links
 * unless the link is N/A or Not Chat. The action button starts disabled; a FetchUserActionRequest
 * for the current and shown usernames labels and enables it, and clicks go to
 * MultiActionClickListener. A missing profile extra shows a toast and finishes the screen.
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
import app.FetchUserActionRequest
import app.dating.MultiActionClickListener
import app.dating.UserProfile
import app.dating.openLink
import com.bumptech.glide.Glide
import network.TeeRepository

class UserProfileDetailActivity : AppCompatActivity() {

    @SuppressLint("DefaultLocale")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile_detail)

        val ivBackButton = findViewById<ImageView>(R.id.ivBackButton)
        ivBackButton.setOnClickListener {
            finish()
        }

        val rootView = findViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }


        val sharedPreferences = getSharedPreferences("UserProfile", MODE_PRIVATE)
        // Falls back to the text N/A when no username is stored, so the requests below can be sent
        // with N/A as the current user.
        val currentUsername = sharedPreferences.getString("username", "N/A")

        val toolbar = supportActionBar
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true)
        }

        // The safe cast gives null for a missing extra or one of another type; both cases lead to
        // the toast branch.
        val userProfile = intent.getSerializableExtra("userProfile") as? UserProfile
        if (userProfile != null) {
            val avatarImage: ImageView = findViewById(R.id.profile_banner_image)
            val usernameText: TextView = findViewById(R.id.text_username)
            val statusText: TextView = findViewById(R.id.status_text)
            val leftActionIcon: ImageView = findViewById(R.id.left_action_icon)
            val rightActionIcon: ImageView = findViewById(R.id.right_action_icon)
            val actionButton: Button = findViewById(R.id.action_button)

            // Stays disabled until the action request succeeds, so the user cannot act before the
            // label is known.
            actionButton.isEnabled = false

            Glide.with(this).load(userProfile.profileImagePath).into(avatarImage)
            val username = userProfile.username.orEmpty()
            usernameText.text = username
            statusText.text = userProfile?.status

            leftActionIcon.setOnClickListener {
                // N/A and Not Chat do nothing; any other value is passed to openLink.
                when(userProfile?.instagramLink) {
                    "N/A" -> Unit
                    "Not Chat" -> {}
                    else -> {
                        openLink(userProfile.instagramLink)
                    }
                }
            }

            rightActionIcon.setOnClickListener {
                when(userProfile?.linkedinLink) {
                    "N/A" -> Unit
                    "Not Chat" -> {}
                    else -> {
                        openLink(userProfile.linkedinLink)
                    }
                }
            }

            if (currentUsername != null) {
                // On success the button is enabled first, then each branch sets its label. Only v
                // disables it again, and x also tints it with the tintCart attribute color. A
                // missing or non-String action value fails the cast with an exception. On error
                // the button stays disabled.
                TeeRepository.getInstance(this).request(
                    FetchUserActionRequest(currentUsername, username,
                        callback = { result ->
                            actionButton.isEnabled = true

                            when(result["action"] as String) {
                                "v" -> {
                                    actionButton.text = "Matched"
                                    actionButton.isEnabled = false
                                }
                                "x" -> {
                                    actionButton.text = "Unmatch"
                                    actionButton.background.setTint(com.dravatix.CoreUtils.resolveColorAttr(this, R.attr.tintCart))
                                }
                                "r" -> {
                                    actionButton.text = "Request sent"
                                }
                                "N/A" -> actionButton.text = "Match"
                                else -> actionButton.text = ""
                            }
                        },
                        onError = { actionButton.isEnabled = false }
                    )
                )
            }

            // Set right away while the button is still disabled, so clicks only arrive after the
            // action request enables it.
            actionButton.setOnClickListener(MultiActionClickListener(this, currentUsername, userProfile, actionButton, 2))
        } else {
            Toast.makeText(this, "Failed to load user profile", Toast.LENGTH_SHORT).show()
            finish()
        }
    }


    /**
     * The action bar Up arrow acts as back, like the ivBackButton handler.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object { const val DEFAULT_VALUE = 0 }
}
