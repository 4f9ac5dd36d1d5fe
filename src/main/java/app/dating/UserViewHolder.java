/*
 * Caches the avatar, name, status and two social badge views of a user row, so a RecyclerView
 * adapter can bind data without repeated lookups.
 */
package app.dating;

import com.dravatix.R;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

public final class UserViewHolder extends RecyclerView.ViewHolder {
    public final ShapeableImageView avatarView;
    public final TextView nameView;
    public final TextView statusView;
    public final ShapeableImageView instagramBadge;
    public final ShapeableImageView linkedinBadge;

    public UserViewHolder(View view) {
        super(view);
        // Each lookup runs once per holder. An id missing from the row layout leaves that field
        // null, which binding code would then have to allow for.
        this.avatarView = view.findViewById(R.id.user_avatar);
        this.nameView = view.findViewById(R.id.user_name);
        this.statusView = view.findViewById(R.id.user_status);
        this.instagramBadge = view.findViewById(R.id.instagram_badge);
        this.linkedinBadge = view.findViewById(R.id.linkedin_badge);
    }
}
