package com.google.android.gms.maps;

import android.location.Location;

/**
 * Stand-in for the Maps SDK's LocationSource (not served): a source of "my location" for the map.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
