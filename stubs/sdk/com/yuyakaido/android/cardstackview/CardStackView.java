// Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which is not served here;
// written from the app's calls (com/dravatix/DatingFragment.kt, app/dating/DatingClickListener.kt,
// app/dating/UserDialogClickListener.kt).
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose CardStackLayoutManager shows the adapter's items as a card stack. The top
 * card can be swiped by code (swipe()) or dragged sideways.
 */
public class CardStackView extends RecyclerView {
    /**
     * Unlike the library's CardStackView, which installs its own CardStackLayoutManager when
     * built, this constructor sets none, so swipe() and drags do nothing until one is set.
     */
    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Swipes the top card to the right; nothing happens when no card is left. */
    public void swipe() {
        CardStackLayoutManager manager = cardManager();
        if (manager != null) {
            manager.swipe(Direction.Right);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        CardStackLayoutManager manager = cardManager();
        if (manager != null && manager.onInterceptTouchEvent(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CardStackLayoutManager manager = cardManager();
        if (manager != null && manager.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private CardStackLayoutManager cardManager() {
        LayoutManager manager = getLayoutManager();
        return manager instanceof CardStackLayoutManager ? (CardStackLayoutManager) manager : null;
    }
}
