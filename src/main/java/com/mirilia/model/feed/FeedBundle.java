/*
 * Groups a list of feeds under one title, keeping the caller's list as given.
 */
package com.mirilia.model.feed;

import java.io.Serializable;
import java.util.List;

/** 带标题的一组动态 */
public class FeedBundle implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private List<Feed> feeds;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }

    /**
     * Stores the list reference itself, and a null list stays null.
     */
    public void setFeeds(List<Feed> feeds) {
        this.feeds = feeds;
    }
}
