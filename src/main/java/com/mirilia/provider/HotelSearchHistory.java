/*
 * Keeps hotel search keywords as a deduplicated set, held in memory and written under one key to
 * the default SharedPreferences after every change. The singleton loads the stored set once, and
 * getHistory hands out a copy in no fixed order.
 */
package com.mirilia.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HotelSearchHistory {
    private final String historyKey = "hotel_search_hisory";
    private SharedPreferences preferences;
    private Set<String> history;
    private static HotelSearchHistory instance;
    private static final String TAG = HotelSearchHistory.class.getName();

    private HotelSearchHistory(Context context){
        if(context!=null){
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            history = new HashSet<>();
            // Copies the stored set into a fresh HashSet instead of keeping the instance
            // SharedPreferences returned, which must not be modified.
            history.addAll(preferences.getStringSet(historyKey,history));
        }
    }

    public synchronized static HotelSearchHistory getInstance(Context applicationContext){
        if(instance==null)
            instance = new HotelSearchHistory(applicationContext);
        return instance;
    }

    public synchronized void addToHistory(String keyword){
        history.add(keyword);
        LogHelper.logDebug(TAG,"addToHistory:"+keyword);
        // commit writes synchronously on the calling thread. Adding a keyword that is already
        // present still rewrites the same set.
        preferences.edit().putStringSet(historyKey, history).commit();
    }

    public synchronized void clearHistory(){
        history.clear();
        preferences.edit().putStringSet(historyKey, history).commit();
    }

    public synchronized List<String> getHistory(){
        return new ArrayList<>(history);
    }
}
