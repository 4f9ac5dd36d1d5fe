/*
 * Receives the result of a Bluetooth LE advertising start request, and both the success and the
 * failure callbacks do nothing.
 */
package app.dating;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

public final class AdvertiseResultCallback extends AdvertiseCallback {
    @Override
    public final void onStartFailure(int errorCode) {
    }

    @Override
    public final void onStartSuccess(AdvertiseSettings advertiseSettings) {
    }
}
