/*
 * Wraps Android SharedPreferences so callers read, write, clear and test keys by name, in a file
 * chosen per call or in the public file by default. Each getter reaches its file through
 * getPreferences or getDefaultPreferences and reads with a fallback value. Each setter builds an
 * Editor, writes one or more keys and commits synchronously. A few methods keep domain state in
 * their own files: the last business movement timestamp, one saved event's id, url and time
 * window, and per-id pay give-up flags with the day each was last reset. A static flag tracks
 * whether the app is in the background; it lives only in memory and is not written to any file.
 */
package com.mirilia.utils.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.model.shop.Event;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.Date;

/**
 * 对sharedpreferences文件内容操作的工具类
 */
public class SharedPrefs {

    public static final String PUBLIC_PREFS_NAME = "App_Public";
    public static final String MALL_PREFS_NAME = "App_Mall";
    public static final String GOLD_PREFS_NAME = "App_Gold";
    public static final String WEALTH_PREFS_NAME = "App_Wealth";
    public static final String OTA_PREFS_NAME = "App_Ota";
    public static final String PAY_EVIDENCE_PREFS_NAME = "App_Pay_Evidence";
    public static final String OTHER_PREFS_NAME = "App_Other";
    public static final String CARD_PREFS_NAME = "card";
    public static final String MIRILIA_PREFS_NAME = "mirilia";
    public static final String MIRILIA_CARD_PREFS_NAME = "mirilia_card";

    public static final String MIRILIA_EVENT_PREFS_NAME = "mirilia_event";

    public static final String APP_ON_BACKGROUND_PREFS_NAME = "AppOnBackground";
    public static final String HOME_LOCAL_PREFS_NAME = "HomeLocal";
    public static final String HOT_NEARBY_PREFS_NAME = "HotNearby";

    /**
     * Process-wide and held only in memory, so it resets to false when the process restarts and is
     * shared by every caller of the accessors below.
     */
    public static boolean onBackground = false;
    
    
    public static boolean getOnBackground() {
		return onBackground;
	}

	public static void setOnBackground(boolean onBackground) {
		SharedPrefs.onBackground = onBackground;
	}

    // ===============
    // File
    // ===============


    /**
     * Get preferences by prefsfile name.
     * 
     * @param ctx
     * @return
     *      A SharedPreferences instance corresponding to "prefs", or null if ctx is null.
     */
    public static SharedPreferences getPreferences(Context ctx, String... prefs) {
        // A null ctx yields null here, and every helper below dereferences the result at once, so
        // callers must pass a non-null Context.
        if (ctx != null) {
            // Only the first vararg is used and any further names are ignored. With no names
            // given, the public file is opened, which is how removeKeyFromFile(ctx, key) with no
            // file lands on PUBLIC_PREFS_NAME.
            return prefs.length > 0 ? ctx.getSharedPreferences(prefs[0], Context.MODE_PRIVATE) : ctx.getSharedPreferences(PUBLIC_PREFS_NAME, Context.MODE_PRIVATE);
        }
        else {
            return null;
        }
    }

    /** Get default preferences. */
    public static SharedPreferences getDefaultPreferences(Context ctx) {
        return ctx != null ? ctx.getSharedPreferences(PUBLIC_PREFS_NAME, Context.MODE_PRIVATE) : null;
    }


    // =================
    // get
    // =================


    /** Get boolean value by key. */
    public static boolean getBoolean2(Context ctx, String key) {
        // Falls back to false when the key is absent from the public file.
        return getBooleanOrDefault(ctx, key, false);
    }

    /** Get boolean value by key, or defaultvalue if not present. */
    public static boolean getBooleanOrDefault(Context ctx, String key, boolean defaultValue) {
        SharedPreferences sp = getDefaultPreferences(ctx);

        // SharedPreferences.getBoolean throws ClassCastException if the key was stored with
        // another type, so each key should keep one type across all writers.
        return sp.getBoolean(key, defaultValue);
    }

    /** Get boolean value from a specific file by key. */
    public static boolean getBooleanFromFile(Context ctx, String key, String file) {
        return readBooleanFromFile(ctx, key, false, file);
    }

    public static boolean readBooleanFromFile(Context ctx, String key, boolean defaultValue, String file) {
        // The single file argument becomes prefs[0], so this always targets the named file, never
        // the default.
        SharedPreferences sp = getPreferences(ctx, file);

        return sp.getBoolean(key, defaultValue);
    }

    /** Put boolean value by key. */
    public static boolean putBoolean(Context ctx, String key, boolean value) {
        // Returns the commit() result: true when the write reached disk, false if it failed.
        return putBooleanToFile(ctx, key, value, PUBLIC_PREFS_NAME);
    }

    /** Put boolean value by key to a specific file. */
    public static boolean putBooleanToFile(Context ctx, String key, boolean value, String file) {
        SharedPreferences sp = getPreferences(ctx, file);

        Editor editor = sp.edit();
        editor.putBoolean(key, value);

        return editor.commit();
    }

    /** Get string value by key. */
    public static String getString2(Context ctx, String key) {
        // Absent keys give null here, unlike the numeric getters, which fall back to -1 or 0.
        return getStringOrDefault(ctx, key, null);
    }

    /** Get string value by key, or defaultvalue if not present. */
    public static String getStringOrDefault(Context ctx, String key, String defaultValue) {
        SharedPreferences sp = getDefaultPreferences(ctx);

        return sp.getString(key, defaultValue);
    }

    /** Get string value from a specific file by key, or defaultvalue if not present. */
    public static String getStringFromFile(Context ctx, String key, String defaultValue, String file) {
        return readStringFromFile(ctx, key, defaultValue, file);
    }

    public static String readStringFromFile(Context ctx, String key, String defaultValue, String file) {
        SharedPreferences sp = getPreferences(ctx, file);

        return sp.getString(key, defaultValue);
    }

    /** Put string value by key. */
    public static boolean putString(Context ctx, String key, String value) {
        return putStringToFile(ctx, key, value, PUBLIC_PREFS_NAME);
    }

    /** Put string value by key to a specific file. */
    public static boolean putStringToFile(Context ctx, String key, String value, String file) {
        SharedPreferences sp = getPreferences(ctx, file);

        Editor editor = sp.edit();
        editor.putString(key, value);

        return editor.commit();
    }

    /** Get int value by key. */
    public static int getInt2(Context ctx, String key) {
        // -1 is the fallback when the key is absent, so a caller cannot tell a stored -1 from a
        // missing key without hasKey.
        return getIntOrDefault(ctx, key, -1);
    }

    /** Get int value by key, or defaultvalue if not present. */
    public static int getIntOrDefault(Context ctx, String key, int defaultValue) {
        SharedPreferences sp = getDefaultPreferences(ctx);

        return sp.getInt(key, defaultValue);
    }

    /** Get int value from a specific file by key. */
    public static int getIntFromFile(Context ctx, String key, String file) {
        return readIntFromFile(ctx, key, -1, file);
    }

    public static int readIntFromFile(Context ctx, String key, int defaultValue, String file) {
        SharedPreferences sp = getPreferences(ctx, file);

        return sp.getInt(key, defaultValue);
    }

    /**
     * Put int value by key.
     */
    public static void putInt(Context ctx, String key, int value) {
        // Unlike putBoolean and putString, the int, float and long setters return nothing, so a
        // failed commit is not reported to the caller.
        putIntToFile(ctx, key, value, PUBLIC_PREFS_NAME);
    }

    /**
     * Put int value by key to a specific file.
     */
    public static void putIntToFile(Context ctx, String key, int value, String file) {
        SharedPreferences sp = getPreferences(ctx, file);
        Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    public static float getFloat2(Context ctx, String key) {
    	
    	
    	// Absent keys read as 0f.
    	return getFloatOrDefault(ctx, key, 0);
    }
    
    public static float getFloatOrDefault(Context ctx, String key, float defaultValue) {
    	SharedPreferences sp = getDefaultPreferences(ctx);

    	return sp.getFloat(key, defaultValue);
    }
    
    public static float getFloatFromFile(Context ctx, String key, String file) {
    	
    	return readFloatFromFile(ctx, key, 0, file);
    }
    
    public static float readFloatFromFile(Context ctx, String key, float defaultValue, String file) {
    	
        SharedPreferences sp = getPreferences(ctx, file);

        return sp.getFloat(key, defaultValue);
    }
    
    public static void putFloat(Context ctx, String key, float value) {
    	
        putFloatToFile(ctx, key, value, PUBLIC_PREFS_NAME);
    }
    
    public static void putFloatToFile(Context ctx, String key, float value, String file) {
    	
        SharedPreferences sp = getPreferences(ctx, file);
        Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.commit();
        editor.apply();
    }

    /** Get long value by key. */
    public static long getLong2(Context ctx, String key) {
        // Absent keys read as 0L, matching the 0 sentinel used for timestamps in this class.
        return getLongOrDefault(ctx, key, 0);
    }

    /** Get long value by key, or defaultvalue if not present. */
    public static long getLongOrDefault(Context ctx, String key, long defaultValue) {
        SharedPreferences sp = getDefaultPreferences(ctx);

        return sp.getLong(key, defaultValue);
    }

    /** Get long value from a specific file by key. */
    public static long getLongFromFile(Context ctx, String key, String file) {
        return readLongFromFile(ctx, key, 0, file);
    }

    public static long readLongFromFile(Context ctx, String key, long defaultValue, String file) {
        SharedPreferences sp = getPreferences(ctx, file);

        return sp.getLong(key, defaultValue);
    }

    /** Put long value by key. */
    public static void putLong(Context ctx, String key, long value) {
        putLongToFile(ctx, key, value, PUBLIC_PREFS_NAME);
    }

    /** Put long value by key to a specific file. */
    public static void putLongToFile(Context ctx, String key, long value, String file) {
        SharedPreferences sp = getPreferences(ctx, file);
        Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /** Clear default preferences. */
    public static void clearDefault(Context ctx) {
        // Removes every key in the public file, including unrelated values other callers stored
        // there with putString, putInt and similar.
        Editor editor = getDefaultPreferences(ctx).edit();
        editor.clear();
        editor.commit();
    }

    /** Clear a specific perferences. */
    public static void clearFile(Context ctx, String prefs) {
        Editor editor = getPreferences(ctx, prefs).edit();
        editor.clear();
        editor.commit();
    }

    /** Whether default preferences has the specified key. */
    public static boolean hasKey(Context ctx, String key) {
        // Tests presence only: a key holding false, 0 or an empty string still counts as present.
        return getDefaultPreferences(ctx).contains(key);
    }

    /**
     * Whether a specific preferences has the specified key.
     * 
     * @param key 
     *      The key to search with.
     * @param prefs 
     *      The preferences name.
     * @return
     * 
     */
    public static boolean hasKeyInFile(Context ctx, String key, String prefs) {
        return getPreferences(ctx, prefs).contains(key);
    }

    /**
     * Remove by key from the default preferences.
     * 
     * @param ctx
     *      Context.
     * @param key
     *      The key to remove with.
     */
    public static void removeKey(Context ctx, String key) {
        removeKeyFromFile(ctx, key, PUBLIC_PREFS_NAME);
    }

    /**
     * With prefs empty, getPreferences falls back to the public file. Removing a key that is not
     * present still commits, with no change.
     */
    public static void removeKeyFromFile(Context ctx, String key, String... prefs) {
        Editor editor = getPreferences(ctx, prefs).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 服务端推送的"business_movementTime"有效且与本地保存的不同时返回true
     * 
     * @param addressBookDoc
     * @return
     */
    public static boolean hasBusinessMovementChanged(Context ctx, AddressBookDoc addressBookDoc) {

        // Stored in the mirilia file, not the public one. 0 means nothing has been saved yet.
        long preSaveTimesTamp = readLongFromFile(ctx, "business_movementTime", 0, SharedPrefs.MIRILIA_PREFS_NAME);

        if (addressBookDoc != null) {
            ServicePushTimesTamp pushTimesTamp = addressBookDoc.getPushTimesTamp();
            // Example: saved 1000 and pushed 2000 returns true. Pushed 1000 returns false because
            // it is unchanged. Pushed 0 or a negative value returns false even against a saved 0,
            // so only a positive new timestamp counts as a change.
            if (pushTimesTamp != null && (pushTimesTamp.getBusiness_movementTime() != preSaveTimesTamp) && (pushTimesTamp.getBusiness_movementTime() > 0)) {
                return true;
            }
        }
        return false;
    }

    public static void saveBusinessMovementTime(Context ctx, AddressBookDoc addressBookDoc) {
        if (addressBookDoc != null) {
            ServicePushTimesTamp pushTimesTamp = addressBookDoc.getPushTimesTamp();
            // Mirrors the positivity check in hasBusinessMovementChanged, so a zero or negative
            // push never overwrites the saved value. Callers usually check for a change first and
            // then save.
            if (pushTimesTamp != null && (pushTimesTamp.getBusiness_movementTime() > 0)) {
                putLongToFile(ctx, "business_movementTime", pushTimesTamp.getBusiness_movementTime(), SharedPrefs.MIRILIA_PREFS_NAME);
            }
        }
    }
    
    public static void saveEvent(Context ctx, Event event) {
        // The event file holds one event at a time. Saving overwrites id, url and both times,
        // while keys not written here stay as they were.
        Editor editor = getPreferences(ctx, MIRILIA_EVENT_PREFS_NAME).edit();
        
        // event must be non-null, since its getters are called directly.
        editor.putInt("id", event.getId());
        editor.putString("url", event.getUrl());
        editor.putLong("endTime", event.getEndTime());
        editor.putLong("startTime", event.getStarTime());
        
        editor.commit();
    }
    
    public static void clearEvent(Context ctx) {
        Editor editor = getPreferences(ctx, MIRILIA_EVENT_PREFS_NAME).edit();
        editor.clear();
        editor.commit();
    }
    
    
    public static boolean isEventActive(Context ctx, AddressBookDoc addressBookDoc) {
        
        SharedPreferences sp = getPreferences(ctx, MIRILIA_EVENT_PREFS_NAME);      
        // Reads the endTime written by saveEvent. After clearEvent or before any save, it reads 0.
        long endTime = sp.getLong("endTime", 0);
        
        // Compares epoch milliseconds from System.currentTimeMillis against the stored endTime.
        // Example: endTime 5000 with now 4000 is active, and with now 6000 it is not. A stored 0
        // is never active. The saved startTime is not checked, so an event that has not started
        // yet still counts as active.
        if(endTime > 0 && endTime>System.currentTimeMillis())
            return true;
               
        return false;
    }
    
    /**
     * 已放弃支付且不是当天记录的放弃时，重置标记并返回true
     */
    public static boolean isPayGiveUpDue(Context ctx, int id) {
    	// Flags and their reset days are keyed per id in the AppOnBackground file, as
    	// "payGiveUp_<id>" and "last_giveup_day_<id>".
    	SharedPreferences sp = getPreferences(ctx, APP_ON_BACKGROUND_PREFS_NAME);
        
		if(sp.getBoolean("payGiveUp_"+id, false)) {
			String lastGiveUpDay = sp.getString("last_giveup_day_"+id, "");
			// Today is reduced to a day string with the MM-dd-yyyy pattern, so comparisons are per
			// calendar day in the device's local time.
			String today = DateUtils.getFormat("MM-dd-yyyy").format(new Date());
			// Example for id 5: the flag was set and no day is stored yet, so this returns true,
			// clears the flag and records today. If setPayGiveUp(5, true) runs again the same day,
			// the stored day equals today and this returns false. The next day it returns true
			// again.
			if(StringUtils.isEmpty(lastGiveUpDay) || !lastGiveUpDay.equalsIgnoreCase(today)) {
				Editor editor = sp.edit();
		        editor.putBoolean("payGiveUp_"+id, false);
		        editor.putString("last_giveup_day_"+id, today);
		        // The flag is cleared and the day recorded in one commit, so a true result is
		        // reported at most once per calendar day for each id.
		        editor.commit();
		        return true;
			}
		}
		
		return false;
    }
    
    public static void setPayGiveUp(Context ctx, int id, boolean give) {
    	Editor editor = getPreferences(ctx, APP_ON_BACKGROUND_PREFS_NAME).edit();
        
        // Writes only the flag and leaves the last reset day alone, so isPayGiveUpDue can still
        // compare against the day it last fired.
        editor.putBoolean("payGiveUp_"+id, give);
        
        editor.commit();
    }
}
