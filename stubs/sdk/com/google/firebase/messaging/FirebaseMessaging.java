// Stand-in for Firebase Cloud Messaging (firebase-messaging), which can't run here (the push service
// needs Google Play services and Google's servers); written from the app's calls.
package com.google.firebase.messaging;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Push messaging for the default app. No push service is rebuilt: the registration token is a
 * random value made on this machine, the same for the whole process, which the app uploads
 * (save_push_token) like a real one. The public fields a, b and h_2 and the static c(Context)
 * are the internals app/storage/EventStoreTask.kt (then) reads.
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private static Store store;
    private static String processToken;

    /** The Firebase app this instance serves. */
    public final FirebaseApp a;
    /** Its application context. */
    public final Context b;
    /** The app's package metadata. */
    public final Metadata h_2;

    private FirebaseMessaging(FirebaseApp app) {
        this.a = app;
        this.b = app.getApplicationContext();
        this.h_2 = new Metadata(b);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance());
        }
        return instance;
    }

    /** The registration token, as a task that has already succeeded. */
    public Task<String> getToken() {
        return Tasks.forResult(token());
    }

    /** The token store of the app whose context is given (shared preferences). */
    public static synchronized Store c(Context context) {
        if (store == null) {
            store = new Store(context);
        }
        return store;
    }

    private static synchronized String token() {
        if (processToken == null) {
            processToken = UUID.randomUUID().toString();
        }
        return processToken;
    }
}
