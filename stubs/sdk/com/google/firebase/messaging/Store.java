// Stand-in for Firebase Cloud Messaging (firebase-messaging), which can't run here (the push service
// needs Google Play services and Google's servers); written from the app's calls.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

/** Where tokens are cached: the field sharedPreferences is what app/storage/EventStoreTask.kt writes. */
public final class Store {
    static final String PREFERENCES = "com.google.android.gms.appid";

    public final SharedPreferences sharedPreferences;

    Store(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
