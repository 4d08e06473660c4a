package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.pay.PayTestBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** What the hotel tests share (beside the home tab and the payment PIN): the hotel entrance, the calendar, the result list */
public abstract class HotelTestBase extends PayTestBase {

    /** The user opens the hotel search from the home's hotel entrance */
    protected Activity hotelEntrance(int uid) throws Exception {
        FragmentActivity main = startHome(uid);
        tapItem((AdapterView<?>) main.findViewById(R.id.gv_oto_types), 0);
        return shows(main);
    }

    /** The user opens a city of the home: its hotels */
    protected Activity cityHotels(int uid, String city) throws Exception {
        FragmentActivity main = startHome(uid);
        click(main, city);
        return shows(main);
    }

    /** The user opens the hotel of that row: its rooms (the stand-in's hotels have no site of their own) */
    protected Activity hotelRooms(Activity results, int row) throws Exception {
        tapItem(hotelList(results), row);
        Activity detail = shows(results);
        waitFor(() -> texts(detail).contains("Book") || texts(detail).contains("Sold out"), 10000);
        return detail;
    }

    /** Fills in the guest of the row, as the user types */
    protected static void guest(Activity form, int row, String first, String last) {
        ViewGroup guests = form.findViewById(R.id.ll_The_guest);
        ((EditText) guests.getChildAt(row).findViewById(R.id.et_First)).setText(first);
        ((EditText) guests.getChildAt(row).findViewById(R.id.et_Last)).setText(last);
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
