/*
 * Requests periodic location updates from Google Play services through a GoogleApiClient with the
 * LocationServices API and a balanced-power LocationRequest. The caller connects first; once the
 * client is connected, startLocationUpdates3 registers the listener, and the updatesRequested flag
 * keeps it from being registered twice. stop removes the registration and then disconnects. The
 * caller's LocationResultListener is passed to the connection, connection-failure and location
 * listener objects.
 */
package com.mirilia.account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mirilia.utils.log.LogHelper;

import java.lang.ref.WeakReference;

public class LocationUpdater {
    private static final String TAG = LocationUpdater.class.getSimpleName();
    /**
     * 2 * 25 * 60 * 1000 = 3,000,000 ms, that is 50 minutes, used as the fastest update interval.
     */
    private static final int FASTEST_INTERVAL_MS = 2 * 25 * 60 * 1000;
    /**
     * 2 * 30 * 60 * 1000 = 3,600,000 ms, that is one hour, used as the requested update interval.
     */
    private static final int UPDATE_INTERVAL_MS = 2 * 30 * 60 * 1000;
    private static final int DEFAULT_FLAG = 1;

    private Context context;
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    private GoogleLocationListener locationListener;
    /**
     * True from a successful registration until the next stopLocationUpdates3.
     */
    boolean updatesRequested;
    private Location lastLocation;

    /**
     * Keeps the application context so the client does not hold on to an activity; the same
     * listener is handed to all three helper objects.
     */
    public LocationUpdater(Context context, LocationResultListener listener) {
        if (context != null){
            this.context = context.getApplicationContext();
        }
        LocationConnectionCallbacks locationConnectionCallbacks = new LocationConnectionCallbacks(this, listener);
        GoogleConnectionFailedListener googleConnectionFailedListener = new GoogleConnectionFailedListener(listener);
        apiClient = new GoogleApiClient.Builder(this.context).addConnectionCallbacks(locationConnectionCallbacks)
                .addOnConnectionFailedListener(googleConnectionFailedListener).addApi(LocationServices.API).build();

        locationListener = new GoogleLocationListener(listener);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setInterval(UPDATE_INTERVAL_MS)
                .setFastestInterval(FASTEST_INTERVAL_MS);
    }

    public void connect() {
        apiClient.connect();
    }

    /**
     * Does nothing unless fine or coarse location permission is granted and the client is
     * connected. A call made before the connection completes leaves updatesRequested false, so
     * calling again afterwards still registers.
     */
    public void startLocationUpdates3() {
        LogHelper.logDebug(TAG, "startLocationUpdates()");
        if (context == null) {
            LogHelper.logDebug(TAG, "startLocationUpdates() mContext == null");
            return;
        }
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (!updatesRequested && apiClient.isConnected()) {
                LogHelper.logDebug(TAG, "startLocationUpdates() requestLocationUpdates");
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
                updatesRequested = true;
            }
        }
    }

    public void stop(){
        // Updates are removed before disconnecting. The removal is skipped on a disconnected
        // client, but updatesRequested is cleared either way, so a later start registers again.
        stopLocationUpdates3();
        apiClient.disconnect();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    protected void stopLocationUpdates3() {
        LogHelper.logDebug(TAG, "stopLocationUpdates() isConnected:" + apiClient.isConnected());
        if (updatesRequested && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
        }
        updatesRequested = false;
    }

    /**
     * Holds the listener and the updater weakly, so the client's reference to these callbacks does
     * not keep either of them alive.
     */
    private class LocationConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        private WeakReference<LocationResultListener> callbackRef;
        private WeakReference<LocationUpdater> locationRef;

        public LocationConnectionCallbacks(LocationUpdater pChargeLocationMgr, LocationResultListener listener) {
            callbackRef = new WeakReference<LocationResultListener>(listener);
            locationRef = new WeakReference<LocationUpdater>(pChargeLocationMgr);
        }

        /**
         * Forwards the connection bundle to the listener if it is still reachable; registering for
         * updates is left to the caller.
         */
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            LogHelper.logDebug(TAG, "onConnected()");

            LocationResultListener callBack = callbackRef.get();
            LocationUpdater chargeLocationMgr = locationRef.get();
            if(callBack != null) {
                callBack.onBundleResult(bundle);
            }
            if (chargeLocationMgr == null) {
                return;
            }
        }

        /**
         * Passes the suspension cause code to the listener's onErrorCode.
         */
        @Override
        public void onConnectionSuspended(int i) {
            LogHelper.logDebug(TAG, "onConnectionSuspended()");

            LocationResultListener callBack = callbackRef.get();
            if (callBack != null) {
                callBack.onErrorCode(i);
            }
        }
    }
}
