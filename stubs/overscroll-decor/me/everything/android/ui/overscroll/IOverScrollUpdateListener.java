/*
 * Stand-in for overscroll-decor (me.everything.android.ui.overscroll.IOverScrollUpdateListener), which no
 * registry here serves: told of each new over-scroll offset (pixels; negative when pulled at the end).
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollUpdateListener {

    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
