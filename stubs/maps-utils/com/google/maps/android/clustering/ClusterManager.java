package com.google.maps.android.clustering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the maps-utils ClusterManager (not served): keeps the items added to it.
 */
public class ClusterManager<T> {

    private final List<T> items = new ArrayList<>();

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }
}
