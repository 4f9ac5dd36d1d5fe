/*
 * Caches the three views of a user row once per holder, so binding does not repeat the lookups.
 */
package app.dating

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.dravatix.R

class UserItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val primaryText: TextView = view.findViewById(R.id.title)
    val secondaryText: TextView = view.findViewById(R.id.description)
    val avatarImage: ShapeableImageView = view.findViewById(R.id.userImage)
}
