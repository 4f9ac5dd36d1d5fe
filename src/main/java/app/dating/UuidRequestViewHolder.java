/*
 * A RecyclerView.ViewHolder that only passes the row's view to the superclass constructor.
 */
package app.dating;

import android.view.View;

/**
 * Plain holder for a view; it adds no binding of its own.
 */
public final class UuidRequestViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public UuidRequestViewHolder(View view) {
        super(view);
    }
}
