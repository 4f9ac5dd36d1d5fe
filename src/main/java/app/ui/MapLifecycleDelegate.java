/*
 * Defers map lifecycle work until a Play services map fragment delegate exists. onCreate queues
 * requests and merges saved state, then tryCreateMap builds the delegate through MapsLoader once
 * an activity and a callback are set, and passes pending OnMapReadyCallbacks to it. cancelAtLevel
 * trims queued requests from the tail.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.maps.SupportMapFragment;

import errors.RemoteCallException;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.LinkedList;

import com.google.android.gms.dynamic.ObjectWrapper;
import lifecycle.Request;

import com.google.android.gms.maps.OnMapReadyCallback;
import loader.MapsLoader;

import remote.Creator;
import remote.MapFragmentDelegate;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import app.work2.DelegatingAdapter;
import support.MapDelegate;

/**
 * Fields are typed Object and cast where used. awaitingDelegateCreation holds a LinkedList of
 * Requests, mapDelegate the MapDelegate, and activity the Activity.
 */
public final class MapLifecycleDelegate {
    /**
     * Stays null until onCreate queues a request, so cancelAtLevel must not run before that.
     */
    public Object awaitingDelegateCreation;
    public Object mapDelegate;
    /**
     * tryCreateMap does nothing while this is null; onCreate sets it from pendingAdapter.
     */
    public Object delegateCallback;
    public Object mapFragment;
    /**
     * Must hold an ArrayList of OnMapReadyCallback by the time creation succeeds, because it is
     * iterated without a null check.
     */
    public Object mapInitializedListeners;
    public Object pendingAdapter = new DelegatingAdapter(this);
    public Object savedState;
    public Object activity;

    public void cancelAtLevel(int level) {
        // Removes requests from the end while the last one's state is at or above level; for
        // example, states 1, 2, 5 with level 2 leave only 1.
        while (!((LinkedList) this.awaitingDelegateCreation).isEmpty() && ((Request) ((LinkedList) this.awaitingDelegateCreation).getLast()).getState() >= level) {
            ((LinkedList) this.awaitingDelegateCreation).removeLast();
        }
    }

    public void onCreate(Bundle bundle, Request request) {
        if (((MapDelegate) this.mapDelegate) != null) {
            request.run();
            return;
        }
        if (((LinkedList) this.awaitingDelegateCreation) == null) {
            this.awaitingDelegateCreation = new LinkedList();
        }
        ((LinkedList) this.awaitingDelegateCreation).add(request);
        if (bundle != null) {
            Bundle pending = (Bundle) this.savedState;
            if (pending == null) {
                // The first bundle is cloned; later bundles are merged in with putAll, so a
                // repeated key takes the newest value.
                this.savedState = (Bundle) bundle.clone();
            } else {
                pending.putAll(bundle);
            }
        }
        this.delegateCallback = (DelegatingAdapter) this.pendingAdapter;
        tryCreateMap();
    }

    public void tryCreateMap() {
        // Needs an activity and a callback and no existing delegate, so once a map exists,
        // repeated calls return at once.
        if (((Activity) this.activity) == null || ((DelegatingAdapter) this.delegateCallback) == null || ((MapDelegate) this.mapDelegate) != null) {
            return;
        }
        try {
            // Loader initialization is serialized on the MapsLoader class lock.
            synchronized (MapsLoader.class) {
                MapsLoader.initialize((Activity) this.activity);
            }
            Creator creator = MapsLoader.getCreator((Activity) this.activity);
            Activity activity = (Activity) this.activity;
            MapFragmentDelegate fragmentDelegate = creator.newMapFragmentDelegate(ObjectWrapper.wrap(activity));
            if (fragmentDelegate == null) {
                // A null delegate leaves all state untouched, so a later call can try again.
                return;
            }
            DelegatingAdapter delegatingAdapter = (DelegatingAdapter) this.delegateCallback;
            SupportMapFragment supportMapFragment = (SupportMapFragment) this.mapFragment;
            MapDelegate mapDelegate = new MapDelegate();
            mapDelegate.delegate = fragmentDelegate;
            Preconditions.checkNotNull(supportMapFragment);
            mapDelegate.fragment = supportMapFragment;
            // The loop below reads this.mapDelegate, so it depends on this callback having stored
            // the new delegate there.
            delegatingAdapter.onDelegateCreated(mapDelegate);
            // Hand the callbacks queued so far to the created delegate
            ArrayList listeners = (ArrayList) this.mapInitializedListeners;
            for (OnMapReadyCallback callback : (ArrayList<OnMapReadyCallback>) listeners) {
                ((MapDelegate) this.mapDelegate).addCallback(callback);
            }
            listeners.clear();
        } catch (RemoteException e) {
            // Remote failures are rethrown unchecked, while a missing Play services install is
            // swallowed and queued work stays pending.
            throw new RemoteCallException(e);
        } catch (GooglePlayServicesNotAvailableException e) {
        }
    }
}
