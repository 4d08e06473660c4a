package com.mirilia.model.jsonentity;

import com.mirilia.model.feed.MovieFeed;
import java.io.Serializable;
import java.util.List;

/**
 * Movie feeds (GETMOVIEHISTORY): type is 1 on success and 0 on failure, count the server's tm and
 * items the feeds.
 */
public class FeedSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private int count;
    private List<MovieFeed> items;

    public void setType(int type) {
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setItems(List<MovieFeed> items) {
        this.items = items;
    }
}
