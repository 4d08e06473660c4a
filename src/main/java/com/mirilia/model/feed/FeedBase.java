package com.mirilia.model.feed;

import java.io.Serializable;

/**
 * The common part of the book, movie and music feeds that ContactWebService.fillUserInfo fills
 * from a user object: type holds the uid, content the user name, state the gender, title the head
 * picture, viewCount the inner id and timestamp the time; sortOrder is the number of users.
 */
public class FeedBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private String content;
    private int state;
    private double latitude;
    private double longitude;
    private int viewCount;
    private long timestamp;
    private String title;
    private int sortOrder;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
