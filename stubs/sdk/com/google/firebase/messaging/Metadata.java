// Stand-in for Firebase Cloud Messaging (firebase-messaging), which can't run here (the push service
// needs Google Play services and Google's servers); written from the app's calls.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/** Facts about the app that tokens are stored with. */
public final class Metadata {
    private final Context context;

    Metadata(Context context) {
        this.context = context;
    }

    /** The app's version code as text, or null when the package manager doesn't know the app. */
    public String appVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long code = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
            return Long.toString(code);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
