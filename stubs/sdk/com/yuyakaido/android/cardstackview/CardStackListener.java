// Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which is not served here;
// written from the app's calls (com/dravatix/DatingFragment.kt, app/dating/DatingClickListener.kt,
// app/dating/UserDialogClickListener.kt).
package com.yuyakaido.android.cardstackview;

import android.view.View;

/** Card events from CardStackLayoutManager (DatingFragment implements all six). */
public interface CardStackListener {
    /** The top card is being dragged towards direction; ratio is the drag distance over the card width, 0..1. */
    void onCardDragging(Direction direction, float ratio);

    /** The top card left the stack; the layout manager's topPosition already points at the next card. */
    void onCardSwiped(Direction direction);

    void onCardRewound();

    /** A drag ended short of the swipe threshold and the card went back. */
    void onCardCanceled();

    /** view became the top card, at adapter position position. */
    void onCardAppeared(View view, int position);

    /** view, at adapter position position, is leaving the top of the stack. */
    void onCardDisappeared(View view, int position);
}
