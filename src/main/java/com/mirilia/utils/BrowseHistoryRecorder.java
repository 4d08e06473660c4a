package com.mirilia.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedList;

/**
 * The history of web pages opened in the app's web screens: the newest MAX_ENTRIES addresses,
 * newest first, kept in DataCache. Opening a page again moves it to the front.
 */
public class BrowseHistoryRecorder {

    private static final String CACHE_KEY = "BrowseHistory";
    private static final int MAX_ENTRIES = 100;

    private BrowseHistoryRecorder() {
        throw new AssertionError();
    }

    public static synchronized void record(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        DataCache cache = DataCache.getInstance(context);
        Object kept = cache.get(CACHE_KEY);
        LinkedList<String> history = new LinkedList<String>();
        if (kept instanceof LinkedList) {
            for (Object entry : (LinkedList<?>) kept) {
                history.add(String.valueOf(entry));
            }
        }
        history.remove(url);
        history.addFirst(url);
        while (history.size() > MAX_ENTRIES) {
            history.removeLast();
        }
        cache.put(CACHE_KEY, history);
    }
}
