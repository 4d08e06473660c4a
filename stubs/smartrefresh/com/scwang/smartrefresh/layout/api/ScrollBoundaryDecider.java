/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider), which no
 * registry here serves: set with RefreshLayout.setScrollBoundaryDecider, it tells the layout when the
 * content may be pulled.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface ScrollBoundaryDecider {

    /** True when the content is at its top, so pulling down starts a refresh. */
    boolean canRefresh(View content);

    /** True when the content is at its end, so pulling up starts loading more. */
    boolean canLoadMore(View content);
}
