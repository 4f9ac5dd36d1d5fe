package app.core;

/**
 * Single-method callback that receives a services ConnectionResult.
 */
public interface ResultCallback {
    void onResult(services.ConnectionResult result);
}
