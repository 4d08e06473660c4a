package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's UiSettings (not served): which map controls are on. The plain map
 * draws neither control; the settings are kept.
 */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
