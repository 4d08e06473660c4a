package com.mirilia.utils;

import android.content.Context;

import com.mirilia.utils.text.SharedPrefs;

/**
 * Keeps the module switch the server hands out with a login or sign-up (GETMODCONFIG's code).
 */
public class ModelSwitchUtils {

    private static final String KEY_MOD_CONFIG = "mod_config_code";

    /** Stores the code; a missing code (the server sent none) clears the stored one. */
    public static void saveFlag(Context context, String code) {
        SharedPrefs.putString(context, KEY_MOD_CONFIG, code == null ? "" : code);
    }
}
