// Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which is not served here;
// written from the app's calls (com/dravatix/DatingFragment.kt, app/dating/DatingClickListener.kt,
// app/dating/UserDialogClickListener.kt).
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the adapter's items out as a stack: the card at topPosition fills the view and up to
 * visibleCount - 1 cards behind it are drawn smaller and offset. A swipe (by code, or a horizontal
 * drag past the threshold) moves topPosition on by one and tells the listener.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private final Context context;
    private final CardStackListener listener;

    private StackFrom stackFrom = StackFrom.None;
    private int visibleCount = 3;
    private float translationInterval = 8.0f; // dp between stacked cards
    private float scaleInterval = 0.95f;      // each card's scale relative to the one above
    private float swipeThreshold = 0.3f;      // share of the width a drag must pass to swipe
    private float maxDegree = 20.0f;          // tilt of a card dragged the full width
    private boolean canScrollHorizontal = true;

    private int topPosition = 0;
    /** The position last reported through onCardAppeared, so each new top card is reported once. */
    private int appearedPosition = RecyclerView.NO_POSITION;

    // Drag state
    private View dragView;
    private float downX;
    private float downY;
    private boolean dragging;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
        requestLayout();
    }

    public void setVisibleCount(int visibleCount) {
        // No range check here; the library's setVisibleCount throws IllegalArgumentException below
        // 1, while 0 or less here makes onLayoutChildren add no card and report a null view
        // through onCardAppeared.
        this.visibleCount = visibleCount;
        requestLayout();
    }

    /**
     * None of the setters here check a range; the library throws IllegalArgumentException for a
     * negative translation or scale interval, a swipe threshold outside 0..1 and a max degree
     * outside -90..90.
     */
    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
        requestLayout();
    }

    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
        requestLayout();
    }

    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    /** Cards here are always swipeable both by code and by dragging, the one method there is. */
    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
    }

    public int getTopPosition() {
        return topPosition;
    }

    /** Makes position the top card (DatingFragment.onCardSwiped wraps it back into range). */
    public void setTopPosition(int topPosition) {
        this.topPosition = Math.max(0, topPosition);
        requestLayout();
    }

    /** RecyclerView.scrollToPosition lands here: the card at position goes on top. */
    @Override
    public void scrollToPosition(int position) {
        setTopPosition(position);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (topPosition >= count) {
            // Nothing left to show; the next card that comes on top is reported afresh.
            appearedPosition = RecyclerView.NO_POSITION;
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        int last = Math.min(topPosition + visibleCount, count) - 1;
        View topView = null;
        // The deepest card is added first so the top card is drawn last, above the others.
        for (int position = last; position >= topPosition; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = Math.max(0, right - left - lp.leftMargin - lp.rightMargin);
            int height = Math.max(0, bottom - top - lp.topMargin - lp.bottomMargin);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(view, left, top, right, bottom);
            place(view, position - topPosition);
            if (position == topPosition) {
                topView = view;
            }
        }
        if (appearedPosition != topPosition) {
            appearedPosition = topPosition;
            if (listener != null) {
                listener.onCardAppeared(topView, topPosition);
            }
        }
    }

    /** Scales and offsets a card by its depth below the top card. */
    private void place(View view, int depth) {
        float density = context.getResources().getDisplayMetrics().density;
        float scale = (float) Math.pow(scaleInterval, depth);
        float offset = depth * translationInterval * density;
        view.setTranslationX(0f);
        view.setRotation(0f);
        view.setAlpha(1f);
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Only StackFrom.Top offsets the cards behind here; every other StackFrom, Bottom
        // included, leaves them unshifted, whereas the library shifts them towards the side it
        // names.
        view.setTranslationY(stackFrom == StackFrom.Top ? -offset : 0f);
    }

    /**
     * Sends the top card off towards direction: onCardDisappeared for it, topPosition moves on,
     * onCardSwiped, and the relayout that follows reports the new top card through onCardAppeared.
     */
    void swipe(Direction direction) {
        if (topPosition >= getItemCount()) {
            return;
        }
        View leaving = findViewByPosition(topPosition);
        if (listener != null) {
            listener.onCardDisappeared(leaving, topPosition);
        }
        // The card is not animated off screen as in the library; it simply drops out of the stack
        // on the relayout.
        topPosition++;
        if (listener != null) {
            listener.onCardSwiped(direction);
        }
        requestLayout();
    }

    // ---- dragging the top card (CardStackView hands its touch events here) ----

    /** True once a horizontal drag of the top card has started and CardStackView should take the events. */
    boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return updateDrag(event);
            default:
                if (!dragging) {
                    dragView = null;
                }
                return false;
        }
    }

    /** Handles the events of a drag; false when there is no draggable top card under the finger. */
    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return dragView != null;
            case MotionEvent.ACTION_MOVE:
                updateDrag(event);
                return dragView != null;
            case MotionEvent.ACTION_UP:
                return endDrag(event.getX() - downX, false);
            case MotionEvent.ACTION_CANCEL:
                return endDrag(0f, true);
            default:
                return dragView != null;
        }
    }

    private void startDrag(MotionEvent event) {
        dragging = false;
        dragView = null;
        downX = event.getX();
        downY = event.getY();
        if (!canScrollHorizontal || topPosition >= getItemCount()) {
            return;
        }
        View top = findViewByPosition(topPosition);
        if (top != null && downX >= top.getLeft() && downX <= top.getRight()
                && downY >= top.getTop() && downY <= top.getBottom()) {
            dragView = top;
        }
    }

    private boolean updateDrag(MotionEvent event) {
        if (dragView == null) {
            return false;
        }
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (!dragging) {
            int slop = ViewConfiguration.get(context).getScaledTouchSlop();
            if (Math.abs(dx) <= slop || Math.abs(dx) <= Math.abs(dy)) {
                return false;
            }
            dragging = true;
        }
        float width = Math.max(1, getWidth());
        float ratio = Math.min(1f, Math.abs(dx) / width);
        dragView.setTranslationX(dx);
        dragView.setRotation(Math.signum(dx) * ratio * maxDegree);
        if (listener != null) {
            listener.onCardDragging(dx < 0 ? Direction.Left : Direction.Right, ratio);
        }
        return true;
    }

    private boolean endDrag(float dx, boolean cancelled) {
        View view = dragView;
        boolean wasDragging = dragging;
        dragView = null;
        dragging = false;
        if (view == null) {
            return false;
        }
        if (!wasDragging) {
            return true;
        }
        if (!cancelled && Math.abs(dx) >= getWidth() * swipeThreshold) {
            swipe(dx < 0 ? Direction.Left : Direction.Right);
        } else {
            view.setTranslationX(0f);
            view.setRotation(0f);
            if (listener != null) {
                listener.onCardCanceled();
            }
        }
        return true;
    }
}
