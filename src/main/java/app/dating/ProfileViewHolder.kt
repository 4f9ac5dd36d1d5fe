/*
 * Loads the photo a dating card should show, chosen by the per-position index that the adapter
 * keeps in extra.
 */
package app.dating

import com.dravatix.R
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import databinding.ProfileBinding

class ProfileViewHolder(val adapter: ChatAdapter, val binding: ProfileBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bindProfile(profile: DatingUserProfile, position: Int) {
        val context = binding.avatar.getContext()

        // 1. Fetch this card's current photo index from our list of integers
        val positions = adapter.extra as ArrayList<Int>
        // A position past the index list uses index 0. A photo index out of range, such as 3 with
        // two photos, gives a null URL, so the placeholder drawable loads instead.
        val currentIdx = if (position in positions.indices) positions.get(position) else 0

        // 2. Get the photo URL
        val photoUrl = if (currentIdx in profile.photos.indices) profile.photos[currentIdx] else null

        Glide.with(context)
            .load(photoUrl ?: R.drawable.photo_placeholder)
            .centerCrop()
            .placeholder(R.drawable.photo_placeholder)
            .error(R.drawable.photo_placeholder)
            .into(binding.avatar)
    }

}
