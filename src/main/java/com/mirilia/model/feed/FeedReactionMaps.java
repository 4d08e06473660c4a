package com.mirilia.model.feed;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Feeds with their reactions (GETFEEDLISTBETA): the feeds, the cursor of the next page (title),
 * and the comments and praises by feed id where a reply sends them apart from the feeds.
 */
public class FeedReactionMaps implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Feed> feeds;
    private String title;
    private Map<Long, List<Comment>> commentsById;
    private Map<Long, List<Praise>> praisesById;

    public List<Feed> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<Feed> feeds) {
        this.feeds = feeds;
    }

    public Map<Long, List<Comment>> getCommentsById() {
        return commentsById;
    }

    public Map<Long, List<Praise>> getPraisesById() {
        return praisesById;
    }
}
