/*
 * Declares what a header or footer can ask of its host layout: moving or animating the spinner,
 * setting the RefreshState, asking for remeasuring, touch events or content translation, and
 * starting or finishing two-level mode.
 */
package com.scwang.smartrefresh.layout.api;

import android.animation.ValueAnimator;
import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Most members return RefreshKernel so calls can be chained. getRefreshLayout() and getRefreshContent()
 * never return null.
 */
public interface RefreshKernel {

    /**
     * animSpinner returns the ValueAnimator itself, so the caller gets the running animation
     * rather than the kernel.
     */
    ValueAnimator animSpinner(int endSpinner);

    RefreshKernel moveSpinner(int spinner, boolean isDragging);

    RefreshKernel requestRemeasureHeightFor(@NonNull RefreshInternal component);

    RefreshKernel a(@NonNull RefreshInternal component, int height);

    RefreshKernel requestNeedTouchEventFor(@NonNull RefreshInternal component, boolean enabled);

    RefreshKernel setState(@NonNull RefreshState state);

    RefreshKernel startTwoLevel(boolean enabled);

    @NonNull
    RefreshLayout getRefreshLayout();

    @NonNull
    RefreshContent getRefreshContent();

    RefreshKernel b(int height);

    RefreshKernel requestDefaultTranslationContentFor(@NonNull RefreshInternal component, boolean enabled);

    RefreshKernel finishTwoLevel();
}
