/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.listener.CoordinatorLayoutListener),
 * which no registry here serves: DesignUtil reports an AppBarLayout's offset through it.
 */
package com.scwang.smartrefresh.layout.listener;

public interface CoordinatorLayoutListener {

    /**
     * @param enableRefresh  the app bar is fully expanded, so the content may be pulled down
     * @param enableLoadMore the app bar is fully collapsed, so the content may be pulled up
     */
    void onCoordinatorUpdate(boolean enableRefresh, boolean enableLoadMore);
}
