package com.scwang.smartrefresh.layout.api;

import android.animation.ValueAnimator;
import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Most members return i so calls can be chained. a() and b() without arguments never return null.
 */
public interface RefreshKernel {

    ValueAnimator a(int endSpinner);

    RefreshKernel a(int spinner, boolean isDragging);

    RefreshKernel a(@NonNull RefreshInternal component);

    RefreshKernel a(@NonNull RefreshInternal component, int height);

    RefreshKernel a(@NonNull RefreshInternal component, boolean enabled);

    RefreshKernel a(@NonNull RefreshState state);

    RefreshKernel a(boolean enabled);

    @NonNull
    RefreshLayout a();

    @NonNull
    RefreshContent b();

    RefreshKernel b(int height);

    RefreshKernel b(@NonNull RefreshInternal component, boolean enabled);

    RefreshKernel c();
}
