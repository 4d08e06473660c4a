package com.mirilia.utils;

import com.mirilia.model.feed.Feed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * State shared between screens for as long as the process lives.
 */
public class AppState {

    /** The feeds a topic list hands to the screen it opens, so load-more appends reach both. */
    public static ArrayList<Feed> feedList = new ArrayList<Feed>();

    /** Set while a tap is opening the topic screen, so a second tap does nothing. */
    public static boolean isSyncing = false;

    /** The same one-shot guard for the header grid. */
    public static boolean isLoaded = false;

    public static boolean isShowingToast = false;

    /** Uids of the official accounts opened in this session (key and value are the uid). */
    public static Map<String, String> cachedValues = new HashMap<String, String>();

    private AppState() {
        throw new AssertionError();
    }
}
