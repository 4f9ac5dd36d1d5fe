package app.dating;

import android.view.View;

/**
 * Plain holder for a view; it adds no binding of its own.
 */
public final class ItemViewHolder2 extends androidx.recyclerview.widget.B0 {
    public ItemViewHolder2(View view) {
        super(view);
    }
}
