/*
 * Declares the contract for a component hosted by a RefreshLayout: the component supplies its View
 * and SpinnerStyle, and the layout drives it through callbacks for initialization, movement,
 * release, animation start and finish. Because it extends OnStateChangedListener, every
 * implementer also receives state changes. onInitialized hands the component a RefreshKernel.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Members marked RestrictTo are for the library and its subclasses. Application code is limited to
 * getView(), getSpinnerStyle(), c() and the colour setter.
 */
public interface RefreshInternal extends com.scwang.smartrefresh.layout.listener.OnStateChangedListener {

    /**
     * Called with the layout and a success flag; the implementation returns an int to the layout.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);

    /**
     * Must never return null; the same holds for getSpinnerStyle().
     */
    @NonNull
    View getView();

    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void a(float percent, int offset, int max);

    /**
     * Supplies the RefreshKernel together with the height and extendHeight values that onReleased,
     * onMoving and onStartAnimator also receive.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight);

    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight);

    /**
     * percent arrives alongside the raw offset and the same height and extendHeight pair passed to
     * the other callbacks.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight);

    /**
     * Varargs, so callers may pass any number of colors, including none; per ColorInt, each value
     * is a packed ARGB int.
     */
    void setPrimaryColors(@ColorInt int... primaryColors);

    @NonNull
    SpinnerStyle getSpinnerStyle();

    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight);

    boolean c();
}
