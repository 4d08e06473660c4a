package com.mirilia.model.jsonentity;

import java.io.Serializable;

/**
 * A user's line info (GETUSERSINFO LineInfo): status 1 on success and 0 on failure, the last
 * position and time, the server's texts for time and distance and its distance parameter.
 */
public class LocationInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int status;
    private double lat;
    private double lng;
    private long lastTime;
    private String showTime;
    private String showDistance;
    private double distanceParam;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getShowDistance() {
        return showDistance;
    }

    public void setShowDistance(String showDistance) {
        this.showDistance = showDistance;
    }

    public double getDistanceParam() {
        return distanceParam;
    }

    public void setDistanceParam(double distanceParam) {
        this.distanceParam = distanceParam;
    }
}
