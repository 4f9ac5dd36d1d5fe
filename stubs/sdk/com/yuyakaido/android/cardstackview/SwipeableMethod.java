// Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which is not served here;
// written from the app's calls (com/dravatix/DatingFragment.kt, app/dating/DatingClickListener.kt,
// app/dating/UserDialogClickListener.kt).
package com.yuyakaido.android.cardstackview;

/** How cards may be swiped: here both by code (swipe()) and by dragging. */
public enum SwipeableMethod {
    /**
     * The library also has Automatic, Manual and None.
     */
    AutomaticAndManual
}
