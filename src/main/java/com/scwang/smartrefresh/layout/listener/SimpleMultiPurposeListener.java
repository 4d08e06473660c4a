/*
 * Gives a no-op OnMultiPurposeListener covering header and footer motion, release, animation start
 * and finish, plus the refresh, load-more and state-change callbacks, so one object can be
 * registered for all of them.
 */
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Every callback body is empty, so a subclass overrides only the ones it needs. Logic added here
 * runs in every subclass that leaves a method alone.
 */
public class SimpleMultiPurposeListener implements OnMultiPurposeListener {

    /**
     * Header and footer motion callbacks share one shape: a dragging flag, a percent, an offset
     * and two heights; none of them is read here.
     */
    @Override
    public void onHeaderMoving(com.scwang.smartrefresh.layout.api.RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderReleased(com.scwang.smartrefresh.layout.api.RefreshHeader header, int headerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderStartAnimator(com.scwang.smartrefresh.layout.api.RefreshHeader header, int headerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderFinish(com.scwang.smartrefresh.layout.api.RefreshHeader header, boolean success) {

    }

    @Override
    public void onFooterMoving(com.scwang.smartrefresh.layout.api.RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterReleased(com.scwang.smartrefresh.layout.api.RefreshFooter footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterStartAnimator(com.scwang.smartrefresh.layout.api.RefreshFooter footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterFinish(com.scwang.smartrefresh.layout.api.RefreshFooter footer, boolean success) {

    }

    /**
     * Carries OnRefreshListener's callback; with the empty body nothing happens on refresh unless
     * a subclass overrides it.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    /**
     * Declared in OnStateChangedListener, where RestrictTo limits it to library, library group and
     * subclass use.
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }

}
