package com.mirilia.model.feed;

import java.util.Comparator;

/**
 * Orders feeds newest first by their publish time (startTime, milliseconds).
 */
public class FeedTimeComparator implements Comparator<Feed> {

    @Override
    public int compare(Feed lhs, Feed rhs) {
        return Long.compare(rhs.getStartTime(), lhs.getStartTime());
    }
}
