/*
 * Declares the contract of a connectable client built on Google Play services types: starting,
 * querying and ending a connection, reporting features, scopes and endpoint, account and sign-in
 * needs, and a minimum APK version.
 */
package app.core;

import java.util.Set;

public interface ConnectionClient {
    boolean isConnected();

    com.google.android.gms.common.Feature[] getFeatures();

    boolean isConnecting();

    void disconnect();

    void registerListener(com.google.android.gms.common.internal.BaseGmsClient.ConnectionProgressReportCallbacks listener);

    String getEndpoint();

    Set getScopes();

    void requestAccess(com.google.android.gms.common.internal.IAccountAccessor client, Set scopes);

    void connect();

    void setAccountName(String accountName);

    boolean requiresSignIn();

    void checkAvailability(com.google.android.gms.common.internal.BaseGmsClient.SignOutCallbacks callback);

    int getMinApkVersion();
}
