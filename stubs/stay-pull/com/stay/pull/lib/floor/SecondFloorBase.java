/*
 * Stand-in for the pull-to-refresh library com.stay.pull.lib (floor.SecondFloorBase), which no registry
 * here serves: a pull-to-refresh view with a "second floor". A pull past the header's height refreshes, as in
 * PullToRefreshBase; a pull past twice that height opens the header over the whole view (the second floor)
 * and tells the listener, until the app closes it with onRefreshComplete(true).
 */
package com.stay.pull.lib.floor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.stay.pull.lib.PullToRefreshBase;

public abstract class SecondFloorBase<T extends View> extends PullToRefreshBase<T> {

    /** Told when a pull starts a refresh, or opens the second floor. */
    public interface OnSecondFloorListener {
        void onRefresh();

        void onSecondFloor();
    }

    private static final int STATE_SECOND_FLOOR = 10;

    private OnSecondFloorListener secondFloorListener;

    public SecondFloorBase(Context context) {
        super(context);
    }

    public SecondFloorBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSecondFloorListener(final OnSecondFloorListener listener) {
        secondFloorListener = listener;
        setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    private boolean isSecondFloorOpen() {
        return getState() == STATE_SECOND_FLOOR;
    }

    /** Ends refreshing; an open second floor closes only when closeSecondFloor is true. */
    public void onRefreshComplete(boolean closeSecondFloor) {
        if (isSecondFloorOpen() && !closeSecondFloor) {
            return;
        }
        onRefreshComplete();
    }

    private int secondFloorPull() {
        return headerHeight * 2;
    }

    @Override
    protected int getMaxPull() {
        return headerHeight * 3;
    }

    @Override
    protected void onPullReleased(int pulledHeight) {
        if (pulledHeight >= secondFloorPull() && secondFloorListener != null) {
            setState(STATE_SECOND_FLOOR);
            animateHeader(getHeight());
            secondFloorListener.onSecondFloor();
        } else {
            super.onPullReleased(pulledHeight);
        }
    }
}
