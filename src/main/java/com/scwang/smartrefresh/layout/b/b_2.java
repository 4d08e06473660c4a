package com.scwang.smartrefresh.layout.b;

import android.support.annotation.ad;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Single-callback listener that receives the refresh layout.
 */
public interface b_2 {

    void a(@ad j refreshLayout);

}
