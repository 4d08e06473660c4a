package com.scwang.smartrefresh.layout.b;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Single-callback listener; g implements it together with b_2 and f.
 */
public interface d {

    void a_(@NonNull j refreshLayout);

}
