// Stand-in for Firebase (firebase-common / firebase-messaging), which can't run here (the push service
// needs Google Play services and Google's servers); written from the app's calls.
package com.google.firebase;

/** The one member of Firebase's common registrar the app calls (app/callbacks/DispatchCallback.kt, kind 26). */
public final class FirebaseCommonRegistrar {
    private FirebaseCommonRegistrar() {
    }

    /** Makes a value safe for a library-version string: spaces and slashes become underscores. */
    public static String safeValue(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
