package com.mirilia.views.activity.feed;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.model.feed.Feed;
import com.mirilia.standin.FeedCommands;
import com.mirilia.views.fragments.home.TabTestBase;

import java.util.ArrayList;
import java.util.List;

/**
 * What the feed tests share: a user of the stand-in starts the app (the main screen starts the
 * account's services, which the phone runs), the moments open from the Me tab, the posts a list
 * shows, and the stand-in's posts.
 */
public abstract class FeedTestBase extends TabTestBase {

    protected Activity main;

    /** The user starts the app; the notice service has synced its times */
    protected Activity startAs(int uid) throws Exception {
        storeAccount(uid);
        main = next(launch());
        runNotificationService();
        return main;
    }

    /** Alice starts the app and opens her moments from the Me tab */
    protected Activity openMoments() throws Exception {
        startAs(10001);
        openTab(main, R.id.main_tab_me);
        main.findViewById(R.id.ll_feeds).performClick();
        Activity moments = shows(main);
        waitFor(() -> !posts(moments).isEmpty(), 10000);
        return moments;
    }

    /** The list of the moments screen */
    protected static ListView feedList(Activity moments) {
        return feedList(moments.getWindow().getDecorView());
    }

    /** The pull-to-refresh feed list in a view (a screen's, a tab's) */
    protected static ListView feedList(android.view.View root) {
        return ((com.stay.pull.lib.PullToRefreshListView) root.findViewById(R.id.ListViewBody)).getRefreshableView();
    }

    /** The ids of the posts a moments screen lists, top to bottom */
    protected static List<Long> posts(Activity moments) {
        return posts(moments.getWindow().getDecorView());
    }

    /** The ids of the posts a feed list in the view lists, top to bottom */
    protected static List<Long> posts(android.view.View root) {
        return posts(feedList(root));
    }

    /** The ids of the posts a list shows, top to bottom */
    protected static List<Long> posts(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Feed) {
                ids.add(((Feed) list.getAdapter().getItem(i)).getFeedId());
            }
        }
        return ids;
    }

    /** Brings the post's row on screen and taps its view with this id */
    protected void tapInRow(Activity moments, long feedId, int viewId) {
        ListView list = feedList(moments);
        int position = posts(moments).indexOf(feedId) + list.getHeaderViewsCount();
        list.setSelection(position);
        waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null, 5000);
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(viewId).performClick();
    }

    /** Drags the list up a little and lets go, as a finger ends a scroll */
    protected void dragUp(ListView list) {
        long t = android.os.SystemClock.uptimeMillis();
        float[] ys = {300, 200, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 500 * i, actions[i], 100, ys[i], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    protected static FeedCommands.Feeds feeds() {
        return FeedCommands.feeds(server.state());
    }
}
