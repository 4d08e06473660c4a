/*
 * Stand-in for SmartRefreshLayout 1.x (the refresh-and-load-more listener, in the project's shrunk name
 * b.e), which no registry here serves: one object that is both the refresh and the load-more listener.
 */
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
