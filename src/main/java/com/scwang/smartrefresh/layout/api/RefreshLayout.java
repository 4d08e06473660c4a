/*
 * Declares the settings and commands of a pull-to-refresh layout with a header, a footer and
 * content: switches for refresh, load-more, over-scroll and nested scroll, listeners, colours,
 * heights, insets and drag rates, and commands that start or finish a refresh or a load. The
 * members that do not return the layout are the three autoRefresh overloads, which return a
 * boolean, and the getters getState, getLayout, g and h.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Nearly every member returns RefreshLayout, so settings can be chained in one expression.
 */
public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableHeaderTranslationContent(boolean enabled);

    RefreshLayout setEnableFooterTranslationContent(boolean enabled);

    RefreshLayout setEnablePureScrollMode(boolean enabled);

    RefreshLayout setEnableOverScrollDrag(boolean enabled);

    RefreshLayout setDisableContentWhenRefresh(boolean enabled);

    RefreshLayout setDisableContentWhenLoading(boolean enabled);

    RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled);

    RefreshLayout setEnableScrollContentWhenLoaded(boolean enabled);

    RefreshLayout setNoMoreData(boolean noMoreData);

    RefreshLayout setEnableScrollContentWhenRefreshed(boolean enabled);

    RefreshLayout setEnableAutoLoadMore(boolean enabled);

    RefreshLayout setEnableOverScrollBounce(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setRefreshContent(@NonNull View refreshContent);

    RefreshLayout setRefreshContent(@NonNull View refreshContent, int width, int height);

    /**
     * The fullest autoRefresh form takes a delay, an animation duration and a drag rate; the other
     * two autoRefresh overloads take only a delay or nothing.
     */
    boolean autoRefresh(int delayed, int duration, float dragRate);

    RefreshLayout finishRefresh(int delayed, boolean success);

    /**
     * Finishes a load-more after delayed, with its success and whether no more data remains; the
     * other finishLoadMore overloads and finishLoadMoreWithNoMoreData take a subset of these
     * arguments.
     */
    RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData);

    RefreshLayout setReboundInterpolator(@NonNull Interpolator interpolator);

    /**
     * b is overloaded on RefreshFooter and RefreshHeader, each with or without a width and height;
     * the argument's static type picks the overload, so an object implementing both interfaces
     * needs a cast to choose one.
     */
    RefreshLayout b(@NonNull RefreshFooter header);

    RefreshLayout b(@NonNull RefreshFooter header, int width, int height);

    RefreshLayout b(@NonNull RefreshHeader footer);

    RefreshLayout b(@NonNull RefreshHeader footer, int width, int height);

    RefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider listener);

    RefreshLayout setOnLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener listener);

    RefreshLayout setOnMultiPurposeListener(com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener listener);

    RefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener);

    RefreshLayout setOnRefreshLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener listener);

    /**
     * setPrimaryColorsId takes colour resource ids while setPrimaryColors takes resolved colour ints.
     * The two are not interchangeable, since both are plain ints to the compiler.
     */
    RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorIds);

    RefreshLayout setPrimaryColors(@ColorInt int... primaryColors);

    boolean autoRefresh(int delayed);

    RefreshLayout finishLoadMore(int delayed);

    /**
     * g() and h() may return null, so callers must check before use.
     */
    @Nullable
    RefreshFooter g();

    /**
     * Like finishLoadMore, finishRefresh comes in forms with a delay, a success flag, both, or
     * neither.
     */
    RefreshLayout finishRefresh(int delayed);

    @Nullable
    RefreshHeader h();

    RefreshLayout setReboundDuration(int duration);

    /**
     * getState reads the layout's current RefreshState and cannot be chained like the setters.
     */
    RefreshState getState();

    /**
     * setDragRate, setHeaderTriggerRate and setFooterTriggerRate accept rates from 0 to 1 inclusive.
     */
    RefreshLayout setDragRate(@FloatRange(from = 0.0, to = 1.0) float rate);

    RefreshLayout setHeaderTriggerRate(@FloatRange(from = 0.0, to = 1.0) float rate);

    /**
     * setHeaderMaxDragRate and setFooterMaxDragRate accept rates from 1 to 100 inclusive, a different
     * range from setDragRate, setHeaderTriggerRate and setFooterTriggerRate.
     */
    RefreshLayout setHeaderMaxDragRate(@FloatRange(from = 1.0, to = 100.0) float rate);

    boolean autoRefresh();

    /**
     * getLayout gives the layout as a ViewGroup, for callers that need it as a view.
     */
    ViewGroup getLayout();

    RefreshLayout setFooterMaxDragRate(@FloatRange(from = 1.0, to = 100.0) float rate);

    RefreshLayout finishRefresh();

    RefreshLayout setFooterTriggerRate(@FloatRange(from = 0.0, to = 1.0) float rate);

    RefreshLayout setEnableNestedScroll(boolean enabled);

    RefreshLayout finishLoadMore();

    RefreshLayout setHeaderHeight(float heightDp);

    RefreshLayout finishLoadMoreWithNoMoreData();

    RefreshLayout setFooterHeight(float heightDp);

    RefreshLayout setHeaderInsetStart(float insetDp);

    RefreshLayout setFooterInsetStart(float insetDp);

    RefreshLayout setEnableFooterFollowWhenNoMoreData(boolean enabled);

    /**
     * These two forms take only the success flag, without a delay.
     */
    RefreshLayout finishLoadMore(boolean success);

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout setEnableClipHeaderWhenFixedBehind(boolean enabled);

    RefreshLayout setEnableClipFooterWhenFixedBehind(boolean enabled);
}
