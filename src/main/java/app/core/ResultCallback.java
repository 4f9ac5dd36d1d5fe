/*
 * Callback that receives a Play services ConnectionResult.
 */
package app.core;

public interface ResultCallback {
    void onResult(com.google.android.gms.common.ConnectionResult result);
}
