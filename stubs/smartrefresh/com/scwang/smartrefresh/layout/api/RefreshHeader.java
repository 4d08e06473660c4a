/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshHeader), which no registry
 * here serves. RefreshLayout.b(RefreshHeader) sets it as the footer; the project's
 * SimpleMultiPurposeListener passes it as the header.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
