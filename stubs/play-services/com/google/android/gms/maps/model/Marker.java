package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's Marker (not served): a marker placed on a map, shown there as a line
 * of text; its info window is shown or hidden through the map it is on.
 */
public final class Marker {

    /** The map side of a marker: shows and hides its info window. */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);
    }

    private final Host host;
    private final MarkerOptions options;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    @Override
    public String toString() {
        String hue = options.icon != null ? " hue " + options.icon.hue : "";
        return (options.title == null || options.title.isEmpty() ? "Marker" : options.title) + " ("
                + options.position.latitude + ", " + options.position.longitude + ")" + hue;
    }
}
