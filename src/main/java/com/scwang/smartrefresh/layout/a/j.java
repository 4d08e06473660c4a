package com.scwang.smartrefresh.layout.a;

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
public interface j {

    j A(boolean enabled);

    j B(boolean enabled);

    j C(boolean enabled);

    j D(boolean enabled);

    j E(boolean enabled);

    j F(boolean enabled);

    j G(boolean enabled);

    j H(boolean enabled);

    j I(boolean enabled);

    j J(boolean enabled);

    j K(boolean enabled);

    j L(boolean enabled);

    j M(boolean enabled);

    j N(boolean enabled);

    j a(@NonNull View refreshContent);

    j a(@NonNull View refreshContent, int width, int height);

    boolean a(int delayed, int duration, float dragRate);

    j b(int delayed, boolean success);

    j b(int delayed, boolean success, boolean noMoreData);

    j b(@NonNull Interpolator interpolator);

    j b(@NonNull f header);

    j b(@NonNull f header, int width, int height);

    j b(@NonNull g footer);

    j b(@NonNull g footer, int width, int height);

    j b(k listener);

    j b(com.scwang.smartrefresh.layout.b.b_2 listener);

    j b(com.scwang.smartrefresh.layout.b.c_2 listener);

    j b(com.scwang.smartrefresh.layout.b.d listener);

    j b(com.scwang.smartrefresh.layout.b.e listener);

    /**
     * c takes colour resource ids while d takes resolved colour ints. The two are not
     * interchangeable, since both are plain ints to the compiler.
     */
    j c(@ColorRes int... primaryColorIds);

    j d(@ColorInt int... primaryColors);

    boolean e(int delayed);

    j f(int value);

    /**
     * g() and h() may return null, so callers must check before use.
     */
    @Nullable
    f g();

    j g(int value);

    @Nullable
    g h();

    j h(int value);

    RefreshState i();

    /**
     * l, m and p(float) accept rates from 0 to 1 inclusive.
     */
    j l(@FloatRange(from = 0.0, to = 1.0) float rate);

    j m(@FloatRange(from = 0.0, to = 1.0) float rate);

    /**
     * n and o(float) accept rates from 1 to 100 inclusive, a different range from l, m and p.
     */
    j n(@FloatRange(from = 1.0, to = 100.0) float rate);

    boolean n();

    ViewGroup o();

    j o(@FloatRange(from = 1.0, to = 100.0) float rate);

    j p();

    j p(@FloatRange(from = 0.0, to = 1.0) float rate);

    j p(boolean enabled);

    j q();

    j q(float rate);

    j r();

    j r(float rate);

    j s(float rate);

    j t(float rate);

    j v(boolean enabled);

    j w(boolean enabled);

    j x(boolean enabled);

    j y(boolean enabled);

    j z(boolean enabled);
}
