/*
 * Holds one place: name, address, website, image address, sort order, id and coordinates. The
 * four-argument constructor builds it from a map position, and the rest are set through accessors.
 */
package com.mirilia.model.feed;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/** 地点 */
public class PoiItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String address;
    private String website;
    private String imageUrl;
    private int sortOrder;
    private String id;
    /**
     * latitude and longitude are filled only by the four-argument constructor.
     */
    private double latitude;
    private double longitude;

    public PoiItem() {
    }

    /** A place as a search finds it: its id, position, name and address. */
    public PoiItem(String id, LatLng position, String name, String address) {
        this.id = id;
        this.latitude = position.latitude;
        this.longitude = position.longitude;
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Stays 0 until setSortOrder runs, so places built by either constructor all sort equally by
     * this value.
     */
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
