/*
 * Holds an image item binding for a RecyclerView row, using the binding's root, cast to an
 * ImageView, as the row view.
 */
package app.dating;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ImageItemBinding;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public final ImageItemBinding binding;

    public ImageViewHolder(ImageItemBinding binding) {
        super((ImageView) binding.root);
        this.binding = binding;
    }
}
