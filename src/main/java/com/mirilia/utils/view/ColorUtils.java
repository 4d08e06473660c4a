/*
 * Turns a color resource into an ARGB int, taking ContextCompat when the running SDK level is at
 * least minColorApi and Resources.getColor otherwise.
 */
package com.mirilia.utils.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

public class ColorUtils {

    /**
     * Default 23: API 23 and above use ContextCompat; older devices use the Resources lookup.
     */
    public static int minColorApi = 23;

    @ColorInt
    public static int getColorCompat(Context context, @ColorRes int colorRes) {
        if (Build.VERSION.SDK_INT >= minColorApi) {
            return ContextCompat.getColor(context, colorRes);
        } else {
            return context.getResources().getColor(colorRes);
        }
    }
}
