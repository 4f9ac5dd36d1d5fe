package app.dating

import android.app.Dialog
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dravatix.SetupFragment

/**
 * Implements `View.OnClickListener` and defines the actions to be performed when the associated view is clicked.
 * The behaviour depends on which constructor created the listener.
 *
 * @param mode Selects the behaviour: 0 for a profile photo, 1 for a user deletion, 2 for a setup photo.
 * @param arg1 `DatingUserProfile`, `ProfileFragment` or `SetupFragment`, depending on the mode.
 * @param arg2 `ChatAdapter`, `Dialog` or `ImageView`, depending on the mode.
 * @param position Index of the element the listener refers to.
 * @param arg3 `ProfileViewHolder`, `String` or `ImageButton`, depending on the mode.
 */
class ProfileClickListener private constructor(
    val mode: Int,
    val arg1: Any?,
    val arg2: Any?,
    val position: Int,
    val arg3: Any?,
) : View.OnClickListener {

    /**
     * Constructor for the ProfileClickListener class.
     *
     * @param profile DatingUserProfile reference passed as the first argument.
     * @param adapter ChatAdapter reference passed as the second argument.
     * @param index Index of the profile in the list.
     * @param profileHolder Profile holder reference passed as the fourth argument.
     */
    constructor(
        profile: DatingUserProfile,
        adapter: ChatAdapter,
        index: Int,
        profileHolder: ProfileViewHolder,
    ) : this(0, profile, adapter, index, profileHolder)

    /**
     * Constructor for the ProfileClickListener class.
     *
     * @param profileFragment ProfileFragment reference passed as the first argument.
     * @param dialog Dialog reference passed as the second argument.
     * @param targetText Text to be processed by the listener.
     * @param position Position in the list.
     */
    constructor(
        profileFragment: ProfileFragment,
        dialog: Dialog,
        targetText: String,
        position: Int,
    ) : this(1, profileFragment, dialog, position, targetText)

    /**
     * Constructor for the ProfileClickListener class.
     *
     * @param setupFragment SetupFragment reference passed as the first argument.
     * @param index Index of the element in the list.
     * @param imageView ImageView reference passed as the second argument.
     * @param button Button reference passed as the fourth argument.
     */
    constructor(setupFragment: SetupFragment, index: Int, imageView: ImageView, button: ImageButton) : this(
        2,
        setupFragment,
        imageView,
        index,
        button,
    )

    /**
     * Handles the click event and performs actions based on the value of `mode`.
     *
     * @param view The clicked view.
     */
    override fun onClick(view: View?) {
        // Each public constructor fixes both the mode and the argument order, so the casts below
        // match that mode.
        when (mode) {
            0 -> {
                val datingUserProfile = arg1 as DatingUserProfile
                val chatAdapter = arg2 as ChatAdapter
                val profileViewHolder = arg3 as ProfileViewHolder

                val photos = datingUserProfile.photos
                // Returning on no photos also keeps the modulo below from dividing by zero.
                if (photos.isEmpty()) return

                @Suppress("UNCHECKED_CAST")
                val arrayListExtra: ArrayList<Any?> = chatAdapter.extra as ArrayList<Any?>
                // Moves to the next photo and wraps around; with 3 photos, index 2 becomes 0.
                // Entries are per position and stored as Number.
                arrayListExtra[position] =
                    (((arrayListExtra[position] as Number).toInt()) + 1) % photos.size

                // Rebinds after the index changes so the holder shows the new photo.
                profileViewHolder.bindProfile(datingUserProfile, position)

                // Reports the new index for this position; a null callback skips this.
                val onPhotoIndexChanged = chatAdapter.imagePath as MultiActionLambda?
                onPhotoIndexChanged?.invoke(position, arrayListExtra[position])
            }
            1 -> {
                val profileFragment = arg1 as ProfileFragment
                val dialog = arg2 as Dialog
                val targetText = arg3 as String

                // Deletion waits for confirmation, while this dialog closes at once.
                profileFragment.showConfirmDialog(
                    "Delete forever?",
                    ChatroomDeleteAction(profileFragment, targetText, position),
                )

                dialog.dismiss()
            }
            else -> {
                val setupFragment = arg1 as SetupFragment
                val photoUris = setupFragment.photoUris

                // The slot is set to null rather than removed, so other photos keep their
                // positions.
                photoUris[position] = null

                val requestManager = Glide.with(
                    setupFragment,
                )
                val imageView = arg2 as ImageView
                // Cancels any pending Glide load into the view so it can't repaint the cleared
                // image.
                requestManager.clear(
                    imageView,
                )
                imageView.setImageDrawable(null)

                imageView.visibility = View.GONE
                (arg3 as ImageButton).visibility = View.GONE

                setupFragment.updatePhotoViews()
                val photoUriList = setupFragment.photoUriList
                // photoUriList is rebuilt from photoUris after updatePhotoViews has run.
                photoUriList.clear()
                photoUriList.addAll(photoUris.filterNotNull())
            }
        }
    }
}
