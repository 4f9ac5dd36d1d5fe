/*
 * An open base activity that only carries two nullable strings, both starting null.
 */
package com.dravatix

import androidx.appcompat.app.AppCompatActivity

/** A host activity that takes the setup form's mobile number and longitude (SetupFragment's primary button). */
open class DisplayActivity : AppCompatActivity() {
    var mobileNumber: String? = null
    var longitude: String? = null
}
