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
 * Nearly every member returns j, so settings can be chained in one expression.
 */
public interface RefreshLayout {

    RefreshLayout A(boolean enabled);

    RefreshLayout B(boolean enabled);

    RefreshLayout C(boolean enabled);

    RefreshLayout D(boolean enabled);

    RefreshLayout E(boolean enabled);

    RefreshLayout F(boolean enabled);

    RefreshLayout G(boolean enabled);

    RefreshLayout H(boolean enabled);

    RefreshLayout I(boolean enabled);

    RefreshLayout J(boolean enabled);

    RefreshLayout K(boolean enabled);

    RefreshLayout L(boolean enabled);

    RefreshLayout M(boolean enabled);

    RefreshLayout N(boolean enabled);

    RefreshLayout a(@NonNull View refreshContent);

    RefreshLayout a(@NonNull View refreshContent, int width, int height);

    boolean a(int delayed, int duration, float dragRate);

    RefreshLayout b(int delayed, boolean success);

    RefreshLayout b(int delayed, boolean success, boolean noMoreData);

    RefreshLayout b(@NonNull Interpolator interpolator);

    RefreshLayout b(@NonNull RefreshFooter header);

    RefreshLayout b(@NonNull RefreshFooter header, int width, int height);

    RefreshLayout b(@NonNull RefreshHeader footer);

    RefreshLayout b(@NonNull RefreshHeader footer, int width, int height);

    RefreshLayout b(ScrollBoundaryDecider listener);

    RefreshLayout b(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener listener);

    RefreshLayout b(com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener listener);

    RefreshLayout b(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener);

    RefreshLayout b(com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener listener);

    /**
     * c takes colour resource ids while d takes resolved colour ints. The two are not
     * interchangeable, since both are plain ints to the compiler.
     */
    RefreshLayout c(@ColorRes int... primaryColorIds);

    RefreshLayout d(@ColorInt int... primaryColors);

    boolean e(int delayed);

    RefreshLayout f(int value);

    /**
     * g() and h() may return null, so callers must check before use.
     */
    @Nullable
    RefreshFooter g();

    RefreshLayout g(int value);

    @Nullable
    RefreshHeader h();

    RefreshLayout h(int value);

    RefreshState i();

    /**
     * l, m and p(float) accept rates from 0 to 1 inclusive.
     */
    RefreshLayout l(@FloatRange(from = 0.0, to = 1.0) float rate);

    RefreshLayout m(@FloatRange(from = 0.0, to = 1.0) float rate);

    /**
     * n and o(float) accept rates from 1 to 100 inclusive, a different range from l, m and p.
     */
    RefreshLayout n(@FloatRange(from = 1.0, to = 100.0) float rate);

    boolean n();

    ViewGroup o();

    RefreshLayout o(@FloatRange(from = 1.0, to = 100.0) float rate);

    RefreshLayout p();

    RefreshLayout p(@FloatRange(from = 0.0, to = 1.0) float rate);

    RefreshLayout p(boolean enabled);

    RefreshLayout q();

    RefreshLayout q(float rate);

    RefreshLayout r();

    RefreshLayout r(float rate);

    RefreshLayout s(float rate);

    RefreshLayout t(float rate);

    RefreshLayout v(boolean enabled);

    RefreshLayout w(boolean enabled);

    RefreshLayout x(boolean enabled);

    RefreshLayout y(boolean enabled);

    RefreshLayout z(boolean enabled);
}
