/*
 * A map point whose latitude, longitude, title and snippet are fixed by the constructor; it
 * declares no getters or setters.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 地图上的一个点 */
public class MyItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private double lat;
    private double lng;
    private String title;
    private String snippet;

    public MyItem(double lat, double lng, String title, String snippet) {
        this.lat = lat;
        this.lng = lng;
        this.title = title;
        this.snippet = snippet;
    }
}
