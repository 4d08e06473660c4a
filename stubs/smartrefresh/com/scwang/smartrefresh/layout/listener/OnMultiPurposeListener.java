/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener),
 * which no registry here serves: refresh, load-more and state callbacks plus the header and footer ones
 * that the project's SimpleMultiPurposeListener implements.
 */
package com.scwang.smartrefresh.layout.listener;

public interface OnMultiPurposeListener extends OnLoadMoreListener, OnRefreshListener, OnStateChangedListener {

    void onHeaderMoving(com.scwang.smartrefresh.layout.api.RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);

    void onHeaderReleased(com.scwang.smartrefresh.layout.api.RefreshHeader header, int headerHeight, int extendHeight);

    void onHeaderStartAnimator(com.scwang.smartrefresh.layout.api.RefreshHeader header, int headerHeight, int extendHeight);

    void onHeaderFinish(com.scwang.smartrefresh.layout.api.RefreshHeader header, boolean success);

    void onFooterMoving(com.scwang.smartrefresh.layout.api.RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight);

    void onFooterReleased(com.scwang.smartrefresh.layout.api.RefreshFooter footer, int footerHeight, int extendHeight);

    void onFooterStartAnimator(com.scwang.smartrefresh.layout.api.RefreshFooter footer, int footerHeight, int extendHeight);

    void onFooterFinish(com.scwang.smartrefresh.layout.api.RefreshFooter footer, boolean success);
}
