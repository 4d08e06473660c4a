/*
 * A ListView that registers itself as its own scroll listener and records which way the finger
 * moved in each gesture. On release it compares the Y of the first event after a reset with the
 * release Y, sets scrollingUp, and hands that flag to ScrollStateListener on each scroll-state
 * change. TouchStateListener is called on finger down, on release and on every scroll-state
 * change. Calling setOnScrollListener from outside would replace this class as the listener and
 * stop those callbacks.
 */
package com.mirilia.views.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class SelfDefineListView extends ListView implements AbsListView.OnScrollListener {

    public interface ScrollStateListener{
	public void onScrollChanged(int scrollState, boolean scrollingUp);
    }
    
    public interface TouchStateListener{
	public void onTouchStateChanged();
    }
    
    private float lastTouchY;
    
    private boolean scrollingUp;

    private ScrollStateListener scrollStateListener;

    private TouchStateListener touchStateListener;

    public SelfDefineListView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	super.setOnScrollListener(this);
    }

    public SelfDefineListView(Context context, AttributeSet attrs) {
	super(context, attrs);
	super.setOnScrollListener(this);
    }

    public SelfDefineListView(Context context) {
	super(context);
	super.setOnScrollListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	// Zero means "not recorded", so the first event after a reset stores its Y; an event exactly
	// at Y 0 is also treated as unset.
	if (0 == lastTouchY) {
	    lastTouchY = event.getY();
	}

	switch (event.getAction()) {
	case MotionEvent.ACTION_UP:
		// Example: start at 500, release at 300 gives 200, so scrollingUp is true. A release with
		// no movement also counts as up.
		if(0 <= lastTouchY - event.getY()){
			scrollingUp = true;
		}else{
			scrollingUp = false;
		}
		lastTouchY = 0;
		
	    if (null != touchStateListener) {
		touchStateListener.onTouchStateChanged();
	    }
	    break;
	case MotionEvent.ACTION_CANCEL:
	    // Cancel resets the start point without changing scrollingUp or calling any listener.
	    lastTouchY = 0;
	    break;
	case MotionEvent.ACTION_DOWN:
	    if (null != touchStateListener) {
		touchStateListener.onTouchStateChanged();
	    }
	}

	Log.d(SelfDefineListView.class.getSimpleName(), "onTouchEvent");
	return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
	Log.d(SelfDefineListView.class.getSimpleName(),
		"onScrollStateChanged 1");
	if (null != this.scrollStateListener) {
	    Log.d(SelfDefineListView.class.getSimpleName(),
		    "onScrollStateChanged 2");
	    // scrollingUp belongs to the last completed gesture, because only ACTION_UP updates it.
	    this.scrollStateListener.onScrollChanged(scrollState, scrollingUp);
	}
	if (null != touchStateListener) {
	    touchStateListener.onTouchStateChanged();
	}
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
	    int visibleItemCount, int totalItemCount) {

	Log.d(SelfDefineListView.class.getSimpleName(), "onScroll");
    }

    public void setTouchStateListener(TouchStateListener touchStateListener) {
	this.touchStateListener = touchStateListener;
    }

    public void setScrollStateListener(ScrollStateListener scrollStateListener) {
	this.scrollStateListener = scrollStateListener;
    }
}
