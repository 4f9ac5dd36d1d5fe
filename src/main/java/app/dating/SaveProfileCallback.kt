package app.dating

import android.content.Context
import kotlin.jvm.internal.Ref

/**
 * The string argument is ignored. The links are read through Ref holders at invoke time, so
 * reassignments made after construction are saved.
 */
class SaveProfileCallback(
    val fragment: ProfileEditFragment,
    val newStatus: String,
    val instagramLink: Ref.ObjectRef<String>,
    val linkedinLink: Ref.ObjectRef<String>,
    val context: Context
) : Function1<String, Unit> {

    override fun invoke(it: String) {
        val editorEdit = this.fragment.sharedPreferences.edit()
        editorEdit.putString("status", this.newStatus)
        editorEdit.putString("instagramLink", this.instagramLink.element)
        editorEdit.putString("linkedinLink", this.linkedinLink.element)
        // apply writes asynchronously, so the toast does not wait for the disk.
        editorEdit.apply()
        this.fragment.showToast(this.context, "Profile updated successfully.")
    }
}
