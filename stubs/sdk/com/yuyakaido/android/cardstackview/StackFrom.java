// Stand-in for card-stack-view (com.yuyakaido.android.cardstackview), which is not served here;
// written from the app's calls (com/dravatix/DatingFragment.kt, app/dating/DatingClickListener.kt,
// app/dating/UserDialogClickListener.kt).
package com.yuyakaido.android.cardstackview;

/** Where the cards behind the top one peek out. None (the default) stacks them in place. */
public enum StackFrom {
    /**
     * The library also has Bottom, Left, Right and corner values.
     */
    None,
    Top
}
