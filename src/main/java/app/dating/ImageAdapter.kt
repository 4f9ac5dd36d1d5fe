/*
 * Feeds a RecyclerView from one list whose element type is fixed by the public constructor's mode:
 * 0 for image URL strings, 1 for UserProfile objects. The same mode picks, in getItemCount,
 * onCreateViewHolder and onBindViewHolder, which cast to apply, which layout to inflate and which
 * holder to bind, so the list contents must always match the mode. Images and avatars load through
 * Glide, and profile rows also get badges and a click handler.
 */
package app.dating

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.ImageItemBinding
import com.bumptech.glide.Glide
import com.dravatix.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey

class ImageAdapter private constructor(
    private val mode: Int,
    val items: MutableList<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The cast keeps the caller's list object as items rather than copying it.
     */
    constructor(imageUrls: List<String>) : this(0, imageUrls as MutableList<Any>)
    constructor(profiles: ArrayList<UserProfile>) : this(1, profiles as MutableList<Any>)
    /**
     * Both accessors return the same items list, whatever the mode, so neither is restricted to
     * profile data.
     */
    val profiles get() = items
    val userProfiles get() = items

    override fun getItemCount(): Int {
        return when (mode) {
            0 -> (items as List<String>).size
            else -> (items as List<UserProfile>).size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> {
                val binding = ImageItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ImageViewHolder(binding)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_matched_user1, parent, false)
                UserViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val imageUrl = (items as List<String>)[position]
                val imageView = (holder as ImageViewHolder).binding.image
                val previewView = holder.binding.preview

                // Skipping the memory cache and using the current time as the signature gives
                // every bind a new cache key, so earlier cached results are not reused and the
                // image is fetched again; on failure the placeholder drawable is shown.
                Glide.with(previewView.context)
                    .load(imageUrl)
                    .error(R.drawable.ic_profile_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true)
                    .signature(ObjectKey(System.currentTimeMillis()))
                    .into(imageView)
            }

            else -> {
                val user = (items as List<UserProfile>)[position]
                val viewHolder = holder as UserViewHolder

                viewHolder.nameView.text = user.username
                viewHolder.statusView.text = user.status

                Glide.with(viewHolder.itemView.context)
                    .load(user.profileImagePath)
                    .placeholder(R.drawable.default_avatar)
                    .into(viewHolder.avatarView)

                // Each badge is set visible or gone on every bind, because a recycled holder keeps
                // the visibility left by its previous row.
                val instagramBadge = viewHolder.instagramBadge
                if (user.instagramLink.isNullOrEmpty()) instagramBadge.setVisibility(View.GONE) else instagramBadge.setVisibility(View.VISIBLE)

                val linkedinBadge = viewHolder.linkedinBadge
                if (user.linkedinLink.isNullOrEmpty()) linkedinBadge.setVisibility(View.GONE) else linkedinBadge.setVisibility(View.VISIBLE)

                // A new ClickHandler carrying this holder and this row's user replaces whatever
                // listener the previous binding attached.
                holder.itemView.setOnClickListener(ClickHandler(6, viewHolder, user))
            }
        }
    }
}
