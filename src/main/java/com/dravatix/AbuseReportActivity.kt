/*
 * Shows a form for reporting another user. It loads the signed-in user's email and username from
 * the "UserProfile" preferences and pre-fills the reported name when the launching intent carries
 * one. Tapping the contact line opens a mail app, and submission is handed to an
 * AbuseReportClickListener that receives this activity.
 */
package com.dravatix

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.dating.AbuseReportClickListener
import androidx.appcompat.app.AppCompatActivity

class AbuseReportActivity : AppCompatActivity() {

    /**
     * One field feeds both the visible contact text and the mailto target, so the two always
     * match.
     */
    val contactEmail = "abuse@reports.example"
    lateinit var usernameInput: EditText
    lateinit var descriptionInput: EditText
    private lateinit var contactInfo: TextView
    private lateinit var submitButton: Button
    /**
     * These stay "" until onCreate runs, then hold the stored value, or the literal "N/A" when the
     * key is absent.
     */
    var email: String = ""
    var username: String = "" // Logged-in username

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abuse_report)

        // Handle insets for edge-to-edge
        val rootView = findViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Padding the content root by the system bar insets keeps the form clear of the status
            // and navigation bars.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Get SharedPreferences
        val sharedPreferences = getSharedPreferences("UserProfile", MODE_PRIVATE)
        // getString returns a nullable String, and toString makes it non-null.
        email = sharedPreferences.getString("email", "N/A").toString()
        username = sharedPreferences.getString("username", "N/A").toString()

        // Initialize Views
        usernameInput = findViewById(R.id.username_input)
        descriptionInput = findViewById(R.id.description_input)
        contactInfo = findViewById(R.id.contact_info)
        submitButton = findViewById(R.id.submit_button)

        // Back button
        val backButton: ImageView = findViewById(R.id.ibtn_back)
        backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Get the reported username from the intent, if any
        val reportedUsername = intent.getStringExtra("reported_username")
        if (reportedUsername != null) {
            usernameInput.setText(reportedUsername) // Pre-fill with the reported username
        }
        
        // Display the e-mail address in the contact info
        contactInfo.text = contactEmail

        // Open email client when clicking on "Contact info"
        contactInfo.setOnClickListener {
            openEmailClient()
        }

        // Submit button listener
        submitButton.setOnClickListener(AbuseReportClickListener(this, 2))
    }


    private fun openEmailClient() {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // ACTION_SENDTO with a mailto URI matches only apps that handle email.
            data = "mailto:$contactEmail".toUri()
            putExtra(Intent.EXTRA_SUBJECT, "Report Abuse")
        }
        // When no app handles mailto, startActivity throws, and a short toast replaces the crash.
        try { startActivity(intent) } catch (e: ActivityNotFoundException) { Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show() }
    }
}
