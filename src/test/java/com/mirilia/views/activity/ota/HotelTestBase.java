package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.views.fragments.home.TabTestBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** What the hotel tests share: the home tab of a logged-in user, the calendar, the result list */
public abstract class HotelTestBase extends TabTestBase {

    /** The user opens the hotel search from the home's hotel entrance */
    protected Activity hotelEntrance() throws Exception {
        FragmentActivity main = startHome();
        tapItem((AdapterView<?>) main.findViewById(R.id.gv_oto_types), 0);
        return shows(main);
    }

    /** The day so many days from today, as the hotel screens write dates */
    protected static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("MM-dd-yyyy").format(day.getTime());
    }

    /** Taps the day so many days from today in the date picker's months */
    protected void pickDay(Activity dates, int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        String key = new SimpleDateFormat("yyyy-MM").format(day.getTime()) + "," + day.get(Calendar.DAY_OF_MONTH);
        ViewGroup months = dates.findViewById(R.id.ll);
        for (int m = 0; m < months.getChildCount(); m++) {
            AdapterView<?> grid = months.getChildAt(m).findViewById(R.id.gv_calendar);
            for (int i = 0; i < grid.getCount(); i++) {
                if (key.equals(grid.getItemAtPosition(i))) {
                    tapItem(grid, i);
                    return;
                }
            }
        }
        throw new AssertionError("no day " + key + " in the calendar");
    }

    /** The hotel list of the results screen */
    protected static ListView hotelList(Activity results) {
        return ((PullToRefreshListView) results.findViewById(R.id.lv_search)).getRefreshableView();
    }

    /** A finger flicks the list up, as to see its end */
    protected void flickUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {300, 280, 150, 10, 10};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], 20, ys[i], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
