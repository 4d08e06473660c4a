/*
 * Stand-in for overscroll-decor (me.everything.android.ui.overscroll.IOverScrollStateListener), which no
 * registry here serves: told when the over-scroll state changes (OverScrollDecoratorHelper.STATE_...).
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollStateListener {

    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
