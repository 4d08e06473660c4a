package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' fused LocationListener (not served): receives location updates.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
