package com.mirilia.account;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.mirilia.model.location.LocationPoint;

/**
 * Listener added to LocationManager2: told when the location service connects or fails, when an
 * address for a new fix is known, and when no fix came in time.
 */
public interface LocationClientListener {

    void onConnected(Bundle connectionHint);

    void onConnectionFailed(ConnectionResult result);

    void onLocationChanged(LocationPoint location);

    void onLocationUpdateTimeout();
}
