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
 * (save_push_token) like a real one. The public fields firebaseApp, context and metadata and the static getStore(Context)
 * are the internals app/storage/EventStoreTask.kt (then) reads.
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private static Store store;
    private static String processToken;

    /** The Firebase app this instance serves. */
    public final FirebaseApp firebaseApp;
    /** Its application context. */
    public final Context context;
    /** The app's package metadata. */
    public final Metadata metadata;

    private FirebaseMessaging(FirebaseApp app) {
        this.firebaseApp = app;
        this.context = app.getApplicationContext();
        this.metadata = new Metadata(context);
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
    public static synchronized Store getStore(Context context) {
        if (store == null) {
            store = new Store(context);
        }
        return store;
    }

    private static synchronized String token() {
        if (processToken == null) {
            // A fresh random UUID in each process that is never written to the Store; a real
            // Firebase token comes from its servers and is cached in the store across restarts.
            processToken = UUID.randomUUID().toString();
        }
        return processToken;
    }
}
