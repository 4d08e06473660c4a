/*
 * Stand-in for the pull-to-refresh library com.stay.pull.lib (PullToRefreshBase), which no registry here
 * serves. A plain vertical layout: a header (a spinner and the "last updated" label) above one refreshable
 * view. Pulling the view down at its top opens the header; released past the header's height it stays open,
 * refreshing, and the refresh listener is called until the app calls onRefreshComplete(). For a list or grid
 * it also reports touches, scroll states and the last item coming into sight.
 */
package com.stay.pull.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Told when the user pulled the view down far enough and let go. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Told when the list's last item comes into sight (while scroll loading is on). */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** Told of each scroll state of the list (while scroll loading is on). */
    public interface OnScrollStateListener {
        /**
         * @param scrollState one of AbsListView.OnScrollListener's SCROLL_STATE_ values
         * @param scrollEnd   whether the list's last item is in sight
         */
        void onScrollStateChanged(int scrollState, boolean scrollEnd);
    }

    /** Told whenever a finger goes down on the view. */
    public interface OnListTouchListener {
        void onListTouch();
    }

    protected static final int STATE_RESET = 0;
    protected static final int STATE_PULL_TO_REFRESH = 1;
    protected static final int STATE_RELEASE_TO_REFRESH = 2;
    protected static final int STATE_REFRESHING = 3;

    private final T refreshableView;
    private final LinearLayout headerLayout;
    private final TextView headerLabel;
    protected final int headerHeight;
    private final int touchSlop;
    private int state = STATE_RESET;
    private boolean pullRefreshEnabled = true;
    private boolean scrollLoadEnabled = true;
    private boolean lastItemShown;
    private boolean dragging;
    private float downX;
    private float downY;
    private int pulled;
    private ValueAnimator headerAnimator;

    private OnRefreshListener refreshListener;
    private OnLastItemVisibleListener lastItemVisibleListener;
    private OnScrollStateListener scrollStateListener;
    private OnListTouchListener listTouchListener;
    private AbsListView.OnScrollListener appScrollListener;
    /** The listener this view sets on a list or grid to watch its scrolling. */
    protected final AbsListView.OnScrollListener scrollReporter = new ScrollReporter();

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.addView(new ProgressBar(context), new LayoutParams(headerHeight / 2, headerHeight / 2));
        headerLabel = new TextView(context);
        headerLabel.setVisibility(GONE);
        headerLabel.setPadding(headerHeight / 4, 0, 0, 0);
        headerLayout.addView(headerLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(NO_ID);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        if (refreshableView instanceof AbsListView) {
            ((AbsListView) refreshableView).setOnScrollListener(scrollReporter);
        }
    }

    /** Makes the view that is pulled (a list, a grid...). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemVisibleListener = listener;
    }

    public void setOnScrollStateListener(OnScrollStateListener listener) {
        scrollStateListener = listener;
    }

    public void setOnListTouchListener(OnListTouchListener listener) {
        listTouchListener = listener;
    }

    /** The list's own scroll listener; it keeps getting every call while this view watches the scroll too. */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        appScrollListener = listener;
    }

    /** Turns pulling down to refresh on or off. */
    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /** Turns the scroll-state and last-item reports (which lists use to load more) on or off. */
    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    /** Shows the label (the time of the last update) in the header. */
    public void setLastUpdatedLabel(CharSequence label) {
        headerLabel.setText(label);
        headerLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** Shows the header refreshing, as a pull would, without calling the refresh listener. */
    public void setRefreshing() {
        state = STATE_REFRESHING;
        animateHeader(headerHeight);
    }

    /** Ends refreshing: the header closes. */
    public void onRefreshComplete() {
        state = STATE_RESET;
        animateHeader(0);
    }

    protected int getState() {
        return state;
    }

    protected void setState(int newState) {
        state = newState;
    }

    /** How far the header can be pulled open. */
    protected int getMaxPull() {
        return headerHeight * 2;
    }

    /** Called on release after a pull that opened the header by pulledHeight pixels. */
    protected void onPullReleased(int pulledHeight) {
        if (state == STATE_RELEASE_TO_REFRESH) {
            state = STATE_REFRESHING;
            animateHeader(headerHeight);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            state = STATE_RESET;
            animateHeader(0);
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
        lp.height = Math.max(height, 0);
        headerLayout.setLayoutParams(lp);
    }

    protected void animateHeader(int height) {
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        headerAnimator = ValueAnimator.ofInt(headerLayout.getLayoutParams().height, height);
        headerAnimator.setDuration(200);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    private boolean isReadyForPull() {
        return !refreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && listTouchListener != null) {
            listTouchListener.onListTouch();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfPulled(ev);
            default:
                return dragging;
        }
    }

    private boolean startDragIfPulled(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        float dy = ev.getY() - downY;
        if (pullRefreshEnabled && state < STATE_REFRESHING && dy > touchSlop
                && dy > Math.abs(ev.getX() - downX) && isReadyForPull()) {
            dragging = true;
            downY = ev.getY();
            if (headerAnimator != null) {
                headerAnimator.cancel();
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfPulled(ev)) {
                    pulled = Math.min(getMaxPull(), Math.max(0, (int) ((ev.getY() - downY) / 2)));
                    setHeaderHeight(pulled);
                    if (state < STATE_REFRESHING) {
                        state = pulled >= headerHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onPullReleased(pulled);
                }
                return true;
            default:
                return true;
        }
    }

    /** Passes the list's scroll calls on and reports scroll states and the last item coming into sight. */
    private class ScrollReporter implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (appScrollListener != null) {
                appScrollListener.onScrollStateChanged(view, scrollState);
            }
            if (scrollLoadEnabled && scrollStateListener != null) {
                int count = view.getCount();
                scrollStateListener.onScrollStateChanged(scrollState, count > 0 && view.getLastVisiblePosition() >= count - 1);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (appScrollListener != null) {
                appScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            boolean shown = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
            if (shown && !lastItemShown && scrollLoadEnabled && lastItemVisibleListener != null) {
                lastItemVisibleListener.onLastItemVisible();
            }
            lastItemShown = shown;
        }
    }
}
