package com.mirilia.model.jsonentity;

import com.mirilia.model.feed.MusicFeed;
import java.io.Serializable;
import java.util.List;

/**
 * Music feeds (GETABLUMSINFO, GETMUSICHISTORY): count is 1 on success and 0 on failure; records
 * holds the feeds.
 */
public class FeedGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private int count;
    private List<MusicFeed> records;

    public void setCount(int count) {
        this.count = count;
    }

    public void setRecords(List<MusicFeed> records) {
        this.records = records;
    }
}
