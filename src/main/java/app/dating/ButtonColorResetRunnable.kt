/*
 * Restores a profile-edit button's saved background tint and text color, posted after a short
 * delay to end the press feedback.
 */
package app.dating

import android.content.res.ColorStateList

class ButtonColorResetRunnable(
    val owner: ProfileEditFragment,
    val tint: ColorStateList?,
    val textColor: Int,
    val mode: Int
) : Runnable {

    override fun run() {
        // Mode 0 targets changePasswordButton; every other mode targets btnSaveProfile.
        when (mode) {
            0 -> {
                val fragment = owner
                fragment.changePasswordButton.backgroundTintList = tint
                fragment.changePasswordButton.setTextColor(textColor)
            }
            else -> {
                val fragment = owner
                fragment.btnSaveProfile.backgroundTintList = tint
                fragment.btnSaveProfile.setTextColor(textColor)
            }
        }
    }
}
