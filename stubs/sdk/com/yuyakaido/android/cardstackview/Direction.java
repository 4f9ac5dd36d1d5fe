// Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which is not served here;
// written from the app's calls (com/dravatix/DatingFragment.kt, app/dating/DatingClickListener.kt,
// app/dating/UserDialogClickListener.kt).
package com.yuyakaido.android.cardstackview;

/** The side a card leaves by. Programmatic swipes go Right; a drag goes the way it was pulled. */
public enum Direction {
    /**
     * The library's Direction also has Top and Bottom.
     */
    Left,
    Right
}
