package com.mirilia.model.shop;

import java.util.Comparator;

/**
 * Orders coupon events newest first: the later start time comes first, and for equal start times
 * the later end time.
 */
public class EventComparator implements Comparator<Event> {

    @Override
    public int compare(Event lhs, Event rhs) {
        if (lhs.getStarTime() != rhs.getStarTime()) {
            return lhs.getStarTime() > rhs.getStarTime() ? -1 : 1;
        }
        if (lhs.getEndTime() != rhs.getEndTime()) {
            return lhs.getEndTime() > rhs.getEndTime() ? -1 : 1;
        }
        return 0;
    }
}
