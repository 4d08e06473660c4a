/*
 * Stand-in for SmartRefreshLayout 1.x (a refresh header or footer, in the project's shrunk name a.g), which
 * no registry here serves. j.b(g) sets it as the footer; the project's b.g passes it as the header.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
