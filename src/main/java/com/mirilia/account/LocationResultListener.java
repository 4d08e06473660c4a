package com.mirilia.account;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * What the Google location client reports to LocationManager2: the connection is up, it was
 * suspended (with the cause), a new fix, or the connection failed.
 */
public interface LocationResultListener {

    void onBundleResult(Bundle connectionHint);

    void onErrorCode(int errorCode);

    void onLocationResult(Location location);

    void onConnectionResult(ConnectionResult result);
}
