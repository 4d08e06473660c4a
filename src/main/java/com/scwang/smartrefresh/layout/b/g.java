package com.scwang.smartrefresh.layout.b;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Every callback body is empty, so a subclass overrides only the ones it needs. Logic added here
 * runs in every subclass that leaves a method alone.
 */
public class g implements c_2 {

    @Override
    public void a(com.scwang.smartrefresh.layout.a.g header, boolean thisView, float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void a(com.scwang.smartrefresh.layout.a.g header, int headerHeight, int extendHeight) {

    }

    @Override
    public void b(com.scwang.smartrefresh.layout.a.g header, int headerHeight, int extendHeight) {

    }

    @Override
    public void a(com.scwang.smartrefresh.layout.a.g header, boolean success) {

    }

    @Override
    public void a(com.scwang.smartrefresh.layout.a.f footer, boolean thisView, float percent, int offset, int footerHeight, int extendHeight) {

    }

    @Override
    public void a(com.scwang.smartrefresh.layout.a.f footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void b(com.scwang.smartrefresh.layout.a.f footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void a(com.scwang.smartrefresh.layout.a.f footer, boolean success) {

    }

    @Override
    public void a_(@NonNull j refreshLayout) {

    }

    @Override
    public void a(@NonNull j refreshLayout) {

    }

    @Override
    public void a(@NonNull j refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }

}
