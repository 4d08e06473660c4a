/*
 * Stand-in for SmartRefreshLayout 1.x (a refresh header or footer, in the project's shrunk name a.f), which
 * no registry here serves. j.b(f) sets it as the header; the project's b.g passes it as the footer.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
