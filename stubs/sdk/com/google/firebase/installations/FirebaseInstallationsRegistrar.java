// Stand-in for Firebase (firebase-common / firebase-messaging), which can't run here (the push service
// needs Google Play services and Google's servers); written from the app's calls.
package com.google.firebase.installations;

/**
 * The FirebaseInstallations maker of Firebase's installations registrar, called by
 * app/dating/CompositeCallback.kt (kinds other than 18-24; a library branch no screen reaches).
 * Installations are registered with Google's servers; that is not rebuilt here, so it fails plainly.
 */
public final class FirebaseInstallationsRegistrar {
    private FirebaseInstallationsRegistrar() {
    }

    public static Object createInstallations(Object container) {
        throw new UnsupportedOperationException(
                "Firebase installations are registered with Google's servers; not available here");
    }
}
