package app.dating;

import android.view.View;

/**
 * Plain holder for a view; it adds no binding of its own.
 */
public final class ItemViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ItemViewHolder2(View view) {
        super(view);
    }
}
