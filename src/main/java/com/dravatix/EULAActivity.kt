/*
 * Runs a terms screen whose proceed button follows the accept checkbox, and only an accepted state
 * opens SignUpActivity. onCreate attaches an insets listener and routes checkbox changes through
 * CheckedChangeRouter. onAcceptCheckboxChanged copies the checkbox state into accepted and
 * restyles the button, and onProceedButtonClicked reads that flag.
 */
package com.dravatix

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import app.dating.CheckedChangeRouter
import app.listeners.ConsumerAdapter

class EULAActivity : AppCompatActivity() {

    lateinit var acceptCheckbox: CheckBox
    lateinit var okButton: Button
    /**
     * Mirrors the checkbox; onProceedButtonClicked reads this flag, not the checkbox itself.
     */
    var accepted = false

    companion object {
        /**
         * JvmField exposes requestCode to Java code as a plain static field.
         */
        @JvmField
        val requestCode: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eula)

        val rootView = findViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(rootView, ConsumerAdapter(6))

        acceptCheckbox = findViewById(R.id.acceptCheckbox)
        okButton = findViewById(R.id.proceedButton)

        acceptCheckbox.setOnCheckedChangeListener(CheckedChangeRouter(this, 0))
    }

    fun onAcceptCheckboxChanged(view: View) {
        accepted = acceptCheckbox.isChecked
        // Enabling and recoloring the button together keeps its look matching the accepted state.
        okButton.isEnabled = accepted
        okButton.setBackgroundColor(
            if (accepted) resources.getColor(android.R.color.holo_blue_dark)
            else resources.getColor(android.R.color.darker_gray)
        )
    }

    fun onProceedButtonClicked(view: View) {
        if (accepted) {
            val intent = Intent(this@EULAActivity, SignUpActivity::class.java)
            startActivity(intent)
        } else {
            Toast.makeText(this@EULAActivity, "Please accept the terms to proceed.", Toast.LENGTH_SHORT).show()
        }
    }
}
