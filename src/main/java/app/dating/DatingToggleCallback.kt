/*
 * Turns the Boolean reply of a dating-profile request into the switch state, thumb colour, stored
 * preferences and toasts of ProfileEditFragment. The constructor chosen sets the mode: passing the
 * fragment first handles a delete reply, and passing the switch first handles an on/off reply. In
 * both modes true, false and null take different branches, and null means an error whose text is
 * in message.
 */
package app.dating

import android.content.res.ColorStateList
import android.widget.Toast
import com.google.android.material.switchmaterial.SwitchMaterial

class DatingToggleCallback : Function2<Boolean?, String?, Unit> {
    val callbackId: Int
    val fragment: ProfileEditFragment
    val datingToggle: SwitchMaterial

    /**
     * Argument order alone selects delete mode (callbackId 1) over on/off mode (callbackId 0).
     */
    constructor(fragment: ProfileEditFragment, datingToggle: SwitchMaterial) {
        this.callbackId = 1
        this.fragment = fragment
        this.datingToggle = datingToggle
    }

    constructor(datingToggle: SwitchMaterial, fragment: ProfileEditFragment) {
        this.callbackId = 0
        this.datingToggle = datingToggle
        this.fragment = fragment
    }

    override fun invoke(result: Boolean?, message: String?) {
        when (this.callbackId) {
            1 -> {
                // False shows a failure toast and null an error toast; both put the switch back
                // on, since the profile still exists.
                if (result != true) {
                    if (result != false) {
                        Toast.makeText(this.fragment.requireContext(), "Error: $message", Toast.LENGTH_LONG).show()
                        this.datingToggle.setChecked(true)
                        return
                    }
                    Toast.makeText(this.fragment.requireContext(), "Failed to delete profile.", Toast.LENGTH_SHORT).show()
                    this.datingToggle.setChecked(true)
                    return
                }
                Toast.makeText(this.fragment.requireContext(), "Dating profile deleted.", Toast.LENGTH_SHORT).show()
                this.datingToggle.setChecked(false)
                // A grey thumb marks dating as off; the on/off mode uses red for on.
                this.datingToggle.setThumbTintList(ColorStateList.valueOf(this.fragment.requireContext().getColor(android.R.color.darker_gray)))
                this.fragment.sharedPreferences.edit().remove("status_dating_toggle").apply()
                // Besides dropping the toggle key, the stored preference is set to an empty string
                // rather than removed.
                this.fragment.sharedPreferences.edit().putString("preference", "").apply()
            }
            else -> {
                // An error here leaves the switch as it was, unlike the delete branch above.
                if (result != true) {
                    if (result != false) {
                        Toast.makeText(this.fragment.requireContext(), "Error: $message", Toast.LENGTH_LONG).show()
                        return
                    }
                    this.datingToggle.setChecked(false)
                    this.datingToggle.setThumbTintList(ColorStateList.valueOf(this.fragment.requireContext().getColor(android.R.color.darker_gray)))
                    this.fragment.sharedPreferences.edit().putBoolean("status_dating_toggle", false).apply()
                    return
                }
                this.datingToggle.setChecked(true)
                this.datingToggle.setThumbTintList(ColorStateList.valueOf(this.fragment.requireContext().getColor(android.R.color.holo_red_light)))
                this.fragment.sharedPreferences.edit().putBoolean("status_dating_toggle", true).apply()
            }
        }
    }
}
