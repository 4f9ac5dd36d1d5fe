package app.core;

import java.util.Set;

/**
 * Contract for a service connection: connection state, offered features, scopes, account access
 * and availability checks.
 */
public interface ConnectionClient {
    boolean isConnected();

    services.Feature[] getFeatures();

    boolean isConnecting();

    void disconnect();

    void registerListener(internal.ConnectionListener listener);

    String getEndpoint();

    Set getScopes();

    void requestAccess(internal.AccountAccess client, Set scopes);

    void connect();

    void setAccountName(String accountName);

    boolean requiresSignIn();

    void checkAvailability(callbacks.AvailabilityCallback callback);

    int getMinApkVersion();
}
