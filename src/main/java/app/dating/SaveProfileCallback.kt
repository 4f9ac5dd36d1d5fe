package app.dating

import android.content.Context

/**
 * The string argument is ignored. The status and links given at construction are saved.
 */
class SaveProfileCallback(
    val fragment: ProfileEditFragment,
    val newStatus: String,
    val instagramLink: String,
    val linkedinLink: String,
    val context: Context
) : Function1<String, Unit> {

    override fun invoke(it: String) {
        val editorEdit = this.fragment.sharedPreferences.edit()
        editorEdit.putString("status", this.newStatus)
        editorEdit.putString("instagramLink", this.instagramLink)
        editorEdit.putString("linkedinLink", this.linkedinLink)
        // apply writes asynchronously, so the toast does not wait for the disk.
        editorEdit.apply()
        ProfileEditFragment.showToast(this.context, "Profile updated successfully.")
    }
}
