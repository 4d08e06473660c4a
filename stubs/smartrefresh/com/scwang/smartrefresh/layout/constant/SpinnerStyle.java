/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.constant.SpinnerStyle), which no
 * registry here serves: how a header or footer moves while the layout is pulled.
 */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** Slides in with the pull, above (header) or below (footer) the content. */
    Translate,
    /** Stays in place behind the content, which slides away to uncover it. */
    FixedBehind
}
