package com.mirilia.message.util;

import android.content.Context;

/**
 * Converts density-independent pixels to whole screen pixels.
 */
public class DpUtils {

    private DpUtils() {
        throw new AssertionError();
    }

    /**
     * Rounded to the nearest pixel, e.g. 15 dp is 45 px on a 3x screen.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
