/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshFooter), which no registry
 * here serves. RefreshLayout.b(RefreshFooter) sets it as the header; the project's
 * SimpleMultiPurposeListener passes it as the footer.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
