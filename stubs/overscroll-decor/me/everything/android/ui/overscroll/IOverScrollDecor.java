/*
 * Stand-in for overscroll-decor (me.everything.android.ui.overscroll.IOverScrollDecor), which no registry
 * here serves for a support-library RecyclerView: the over-scroll effect set on one view.
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollDecor {

    void setOverScrollStateListener(IOverScrollStateListener listener);

    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);
}
