package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the Maps SDK's Projection (not served). The visible region is worked out from the
 * camera and the view's size: at zoom z the world is 256 * 2^z dp wide, so one dp spans
 * 360 / (256 * 2^z) degrees (the same is used north-south, a plain approximation).
 */
public final class Projection {

    private final CameraPosition camera;
    private final float widthDp;
    private final float heightDp;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public VisibleRegion getVisibleRegion() {
        double degreesPerDp = 360.0 / (256.0 * Math.pow(2, camera.zoom));
        double halfLng = widthDp / 2 * degreesPerDp;
        double halfLat = heightDp / 2 * degreesPerDp;
        LatLng c = camera.target;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(Math.max(-90, c.latitude - halfLat), c.longitude - halfLng),
                new LatLng(Math.min(90, c.latitude + halfLat), c.longitude + halfLng)));
    }
}
