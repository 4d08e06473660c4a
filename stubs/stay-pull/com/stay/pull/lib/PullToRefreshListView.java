/*
 * Stand-in for the pull-to-refresh library com.stay.pull.lib (PullToRefreshListView), which no registry
 * here serves: a PullToRefreshBase around a ListView.
 */
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new InnerListView(context, attrs);
    }

    /** A ListView whose scroll listener, when the app sets it on the list itself, is kept with the pull view's. */
    private class InnerListView extends ListView {

        InnerListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setOnScrollListener(AbsListView.OnScrollListener listener) {
            if (listener == scrollReporter) {
                super.setOnScrollListener(listener);
            } else {
                PullToRefreshListView.this.setOnScrollListener(listener);
            }
        }
    }
}
