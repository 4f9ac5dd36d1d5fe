// Stand-in for Firebase (firebase-common / firebase-messaging), which can't run here (the push service
// needs Google Play services and Google's servers); written from the app's calls.
package com.google.firebase.datatransport;

/**
 * The three transport-factory makers of Firebase's datatransport registrar, called by
 * app/dating/CompositeCallback.kt kinds 22-24 (a library branch no screen reaches). Firebase's
 * transport sends log events to Google's servers through Google Play services; that is not rebuilt
 * here, so asking for a factory fails plainly.
 */
public final class TransportRegistrar {
    private TransportRegistrar() {
    }

    public static Object a(Object container) {
        throw unavailable();
    }

    public static Object b(Object container) {
        throw unavailable();
    }

    public static Object c(Object container) {
        throw unavailable();
    }

    private static UnsupportedOperationException unavailable() {
        return new UnsupportedOperationException(
                "Firebase datatransport needs Google Play services and Google's log servers; not available here");
    }
}
