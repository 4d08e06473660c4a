/*
 * Stand-in for the pull-to-refresh library com.stay.pull.lib (PullToRefreshGridViewWithHeaderAndFooter),
 * which no registry here serves: a PullToRefreshBase around a GridViewWithHeaderAndFooter.
 */
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshGridViewWithHeaderAndFooter extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

    public PullToRefreshGridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public PullToRefreshGridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        return new GridViewWithHeaderAndFooter(context, attrs);
    }
}
