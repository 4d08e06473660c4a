/*
 * Stand-in for SmartRefreshLayout 1.x (the multi-purpose listener, in the project's shrunk name b.c_2),
 * which no registry here serves: refresh, load-more and state callbacks plus the header and footer ones
 * that the project's b.g implements.
 */
package com.scwang.smartrefresh.layout.b;

public interface c_2 extends b_2, d, f {

    void a(com.scwang.smartrefresh.layout.a.g header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);

    void a(com.scwang.smartrefresh.layout.a.g header, int headerHeight, int extendHeight);

    void b(com.scwang.smartrefresh.layout.a.g header, int headerHeight, int extendHeight);

    void a(com.scwang.smartrefresh.layout.a.g header, boolean success);

    void a(com.scwang.smartrefresh.layout.a.f footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight);

    void a(com.scwang.smartrefresh.layout.a.f footer, int footerHeight, int extendHeight);

    void b(com.scwang.smartrefresh.layout.a.f footer, int footerHeight, int extendHeight);

    void a(com.scwang.smartrefresh.layout.a.f footer, boolean success);
}
