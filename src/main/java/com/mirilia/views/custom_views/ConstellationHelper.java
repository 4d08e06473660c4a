/*
 * Maps a month and day to a zodiac name from the constellation_list string array, or to a drawable
 * id, using the same index rule in both methods.
 */
package com.mirilia.views.custom_views;

import android.content.Context;

import com.mirilia.activity.R;

public class ConstellationHelper {
    /**
     * dayArr[m-1] is the first day of month m that belongs to the next sign. A month outside 1..12
     * throws ArrayIndexOutOfBoundsException; the day is not checked.
     */
    private final static int dayArr[]= {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};

    /**
     * Thirteen entries with capricorn at both ends, so index 12 (late December) lands on capricorn
     * again; constellation_list must use the same order and count.
     */
    private final int[]   constellationIcons = {
            R.drawable.constellation_capricorn,
            R.drawable.constellation_aquarius,
            R.drawable.constellation_pisces,
            R.drawable.constellation_aries,
            R.drawable.constellation_taurus,
            R.drawable.constellation_gemini,
            R.drawable.constellation_cancer,
            R.drawable.constellation_leo,
            R.drawable.constellation_virgo,
            R.drawable.constellation_libra,
            R.drawable.constellation_scorpio,
            R.drawable.constellation_sagittarius,
            R.drawable.constellation_capricorn};

    public String getConstellationName(Context context, int month, int day){
        int index = month-1;
        // Example: month 1, day 25 gives index 0 and 25 >= 20, so index 1 (aquarius); month 3, day
        // 10 keeps index 2 (pisces).
        if(day>=dayArr[index]){
            index = month;
        }

        return context.getResources().getStringArray(R.array.constellation_list)[index];
    }

    public int getConstellationIcon(Context context, int month, int day){
        int index = month-1;
        if(day>=dayArr[index]){
            index = month;
        }

        return constellationIcons[index];
    }
}
