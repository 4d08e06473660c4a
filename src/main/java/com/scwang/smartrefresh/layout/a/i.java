package com.scwang.smartrefresh.layout.a;

import android.animation.ValueAnimator;
import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Most members return i so calls can be chained. a() and b() without arguments never return null.
 */
public interface i {

    ValueAnimator a(int endSpinner);

    i a(int spinner, boolean isDragging);

    i a(@NonNull h component);

    i a(@NonNull h component, int height);

    i a(@NonNull h component, boolean enabled);

    i a(@NonNull RefreshState state);

    i a(boolean enabled);

    @NonNull
    j a();

    @NonNull
    e b();

    i b(int height);

    i b(@NonNull h component, boolean enabled);

    i c();
}
