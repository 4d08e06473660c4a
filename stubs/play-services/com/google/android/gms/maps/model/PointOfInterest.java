package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's PointOfInterest (not served): a named place on the map. The
 * stand-in's plain map shows no places of its own, so none is made by it.
 */
public final class PointOfInterest {

    public final String placeId;

    public PointOfInterest(String placeId) {
        this.placeId = placeId;
    }
}
