// Stand-in for Firebase (firebase-common / firebase-messaging), which can't run here (the push service
// needs Google Play services and Google's servers); written from the app's calls.
package com.google.firebase;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The default Firebase app of this process, made from the running Application. Its app id is
 * the package name (there is no google-services configuration here).
 */
public final class FirebaseApp {
    private static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final String name;

    private FirebaseApp(Context applicationContext, String name) {
        this.applicationContext = applicationContext;
        this.name = name;
    }

    /** The default app, made on first use from the process's Application. */
    public static synchronized FirebaseApp getInstance() {
        // Made lazily from the running Application here; Firebase's getInstance instead throws
        // IllegalStateException when the default app was never initialized.
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(currentApplication(), DEFAULT_APP_NAME);
        }
        return defaultApp;
    }

    public String getName() {
        return name;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** Key that keeps this app's stored data apart from other apps': url-safe base64 of name and app id. */
    public String persistenceKey() {
        return encode(name) + "+" + encode(applicationContext.getPackageName());
    }

    /** Apps are never deleted in this stand-in, so there is nothing to refuse. */
    public void ensureNotDeleted() {
    }

    private static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The process's Application, as the framework's ActivityThread knows it. */
    private static Context currentApplication() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application instanceof Context) {
                return (Context) application;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Default FirebaseApp is not available in this process", e);
        }
        throw new IllegalStateException("Default FirebaseApp is not available: no Application yet");
    }
}
