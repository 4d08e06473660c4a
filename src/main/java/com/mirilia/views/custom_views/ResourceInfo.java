package com.mirilia.views.custom_views;

import java.io.Serializable;

/**
 * A resource the server hands out for display (GETRESOURCE), e.g. the start picture: its id, the
 * address of its picture, when it is shown (start and end, in seconds), its type and its priority
 * among resources of that type.
 */
public class ResourceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int resId;
    private String url;
    private long startTime;
    private long endTime;
    private int type;
    private int priority;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "ResourceInfo{resId=" + resId + ", url=" + url + ", startTime=" + startTime
                + ", endTime=" + endTime + ", type=" + type + ", priority=" + priority + "}";
    }
}
