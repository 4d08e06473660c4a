/*
 * A serializable holder for one event's id, title, picture, link and time span, filled through
 * setters; EventComparator reads its start and end times to put later events first.
 */
package com.mirilia.model.shop;

import java.io.Serializable;

/** 活动 */
public class Event implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String main_pic;
    private String url;
    /**
     * EventComparator compares this first: an event with starTime 200 sorts before one with 100,
     * and endTime only breaks ties between equal start times.
     */
    private long starTime;
    private long endTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMain_pic(String main_pic) {
        this.main_pic = main_pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStarTime() {
        return starTime;
    }

    public void setStarTime(long starTime) {
        this.starTime = starTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
