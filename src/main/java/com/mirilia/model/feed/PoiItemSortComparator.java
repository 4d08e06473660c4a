package com.mirilia.model.feed;

import java.util.Comparator;

/**
 * Orders places nearest first by their distance (sortOrder, metres).
 */
public class PoiItemSortComparator implements Comparator<PoiItem> {

    @Override
    public int compare(PoiItem lhs, PoiItem rhs) {
        return Integer.compare(lhs.getSortOrder(), rhs.getSortOrder());
    }
}
