/*
 * Stand-in for AutoLayout (com.zhy.autolayout config), which no registry here serves: the design size the
 * layouts are written for (application meta-data "design_width" and "design_height", in px) and the
 * screen size they are scaled to. Without the meta-data nothing is scaled.
 */
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AutoLayoutConfig {

    private static final String KEY_DESIGN_WIDTH = "design_width";
    private static final String KEY_DESIGN_HEIGHT = "design_height";

    private static AutoLayoutConfig instance;

    private boolean useDeviceSize;
    private boolean initialized;
    private int screenWidth;
    private int screenHeight;
    private int designWidth;
    private int designHeight;

    public static synchronized AutoLayoutConfig getInstance() {
        if (instance == null) {
            instance = new AutoLayoutConfig();
        }
        return instance;
    }

    /** Scale to the whole screen (status and navigation bars included), not only the app's window area. */
    public AutoLayoutConfig useDeviceSize() {
        useDeviceSize = true;
        return this;
    }

    /** Reads the design size and measures the screen (once). */
    public void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                designWidth = meta.getInt(KEY_DESIGN_WIDTH);
                designHeight = meta.getInt(KEY_DESIGN_HEIGHT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: nothing is scaled
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (useDeviceSize && wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** Design px to screen px across. */
    public int scaleWidth(int designPx) {
        return designWidth > 0 ? Math.round(designPx * (float) screenWidth / designWidth) : designPx;
    }

    /** Design px to screen px down. */
    public int scaleHeight(int designPx) {
        return designHeight > 0 ? Math.round(designPx * (float) screenHeight / designHeight) : designPx;
    }
}
