package com.mirilia.views.activity.mall;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.log.LogObj;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Records which products of a list the user actually saw: while tracking, each item that scrolls
 * into view is timed, and when it leaves the view (or tracking stops) one usage log record is
 * kept for it: the event's action id, the list's name in "other", the item's position in "page"
 * and the start and end of its showing.
 */
public class ProductExposureTracker {

    private final Map<Integer, Long> shownSince = new HashMap<Integer, Long>();
    private String listName;
    private int eventType;
    private boolean tracking;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            update(view);
        }
    };

    /**
     * Starts tracking the list, under the given name.
     */
    public void attach(RecyclerView recyclerView, String listName) {
        this.listName = listName;
        recyclerView.addOnScrollListener(scrollListener);
        tracking = true;
        update(recyclerView);
    }

    public void detach(RecyclerView recyclerView) {
        stopTracking(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * The usage log action id of the records.
     */
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setExposureTime(int eventType) {
        setEventType(eventType);
    }

    public void setExposureDuration(int eventType) {
        setEventType(eventType);
    }

    /**
     * Resumes tracking, e.g. when the list is shown again.
     */
    public void startTracking(RecyclerView recyclerView) {
        tracking = true;
        update(recyclerView);
    }

    /**
     * Ends the showing of every visible item, e.g. when the list is hidden.
     */
    public void stopTracking(RecyclerView recyclerView) {
        tracking = false;
        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, Long> entry : shownSince.entrySet()) {
            record(recyclerView, entry.getKey(), entry.getValue(), now);
        }
        shownSince.clear();
    }

    private void update(RecyclerView view) {
        if (!tracking || view == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Set<Integer> visible = new HashSet<Integer>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            int position = view.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && child.getBottom() > 0 && child.getTop() < view.getHeight()) {
                visible.add(position);
                if (!shownSince.containsKey(position)) {
                    shownSince.put(position, now);
                }
            }
        }
        Iterator<Map.Entry<Integer, Long>> it = shownSince.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Long> entry = it.next();
            if (!visible.contains(entry.getKey())) {
                record(view, entry.getKey(), entry.getValue(), now);
                it.remove();
            }
        }
    }

    private void record(RecyclerView view, int position, long start, long end) {
        LogObj.LogDetail detail = new LogObj.LogDetail();
        detail.setActid(eventType);
        detail.setOther(listName);
        detail.setPage(position);
        detail.setStm(start);
        detail.setEtm(end);
        LogReporter.saveLogDetail(view.getContext(), detail);
    }
}
