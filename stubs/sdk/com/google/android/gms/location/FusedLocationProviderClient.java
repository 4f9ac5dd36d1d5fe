// Stand-in for play-services-location (fused location provider), which can't run here (it needs
// Google Play services); written from the app's calls. Locations come from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fuses the device's location providers the simple way: the last location is the newest last
 * known fix of any provider, and updates come from every provider but the passive one. Without
 * the location permission the tasks fail with the SecurityException Android raises.
 */
public final class FusedLocationProviderClient {
    private final Context context;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The newest last known location of any provider; the task's result is null when there is none. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(newestKnown(manager()));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Sends callback each new fix on looper (the main looper when null), starting with the newest
     * known one, until removeLocationUpdates(callback). Asking again with the same callback
     * replaces the earlier request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Looper target = looper != null ? looper : Looper.getMainLooper();
        LocationManager manager = manager();
        removeLocationUpdates(callback);
        LocationListener listener =
                location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        try {
            for (String provider : manager.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, listener, target);
                }
            }
            listeners.put(callback, listener);
            Location known = newestKnown(manager);
            if (known != null) {
                new Handler(target).post(() -> {
                    if (listeners.get(callback) == listener) {
                        listener.onLocationChanged(known);
                    }
                });
            }
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            manager.removeUpdates(listener);
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location newestKnown(LocationManager manager) {
        Location newest = null;
        List<String> providers = new ArrayList<>(manager.getAllProviders());
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
