/*
 * Passes each fused-location update, which may be null, to a weakly held LocationResultListener.
 * The location is logged first when it is not null.
 */
package com.mirilia.account;

import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.mirilia.utils.log.LogHelper;

import java.lang.ref.WeakReference;

public class GoogleLocationListener implements LocationListener {

    private WeakReference<LocationResultListener> callback;

    public GoogleLocationListener(LocationResultListener locationClientListener) {
        this.callback = new WeakReference<>(locationClientListener);
    }
    @Override
    public void onLocationChanged(Location location) {
        if(location != null) {
            LogHelper.logDebug("AppGoogleLocationListener", "onLocationChanged() " + location.toString());
        }

        // The callback is dropped when its target has been garbage-collected.
        LocationResultListener locationClientListener = callback.get();
        if (locationClientListener != null) {
            locationClientListener.onLocationResult(location);
        }
    }
}
