/*
 * Forwards a failed Google API client connection to a LocationResultListener held only weakly. A
 * listener that has already been collected is silently skipped.
 */
package com.mirilia.account;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.ref.WeakReference;

/**
 * 连接google服务失败的监听器。
 *
 */
public class GoogleConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * The weak reference keeps this Google callback from holding its owner in memory after the
     * owner is gone.
     */
    private WeakReference<LocationResultListener> callback;

    public GoogleConnectionFailedListener(LocationResultListener locationClientListener) {
        this.callback = new WeakReference<>(locationClientListener);
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LocationResultListener locationClientListener = callback.get();
        if (locationClientListener != null) {
            locationClientListener.onConnectionResult(connectionResult);
        }
    }
}
