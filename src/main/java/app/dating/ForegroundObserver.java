/*
 * Records whether a lifecycle owner is started by setting a shared static flag on start and
 * clearing it on stop. Every other event leaves the flag as it is.
 */
package app.dating;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ForegroundObserver implements LifecycleEventObserver {
    /**
     * The flag is static, so it holds the last start or stop seen by any observer instance.
     */
    public static boolean isForeground;

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        switch (event) {
            case ON_START:
                isForeground = true;
                break;
            case ON_STOP:
                isForeground = false;
                break;
            default:
                break;
        }
    }
}
