/*
 * A FeedAdapter tied to a support Fragment with comments switched on. Its no-sdcard and
 * profile-click callbacks each call onBeforeRefresh and then onFeedClicked; both are empty here,
 * so the order only matters to subclasses that override them.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.mirilia.model.feed.Feed;

import java.util.List;

public class FragmentFeedAdapter extends FeedAdapter {

    /**
     * The fragment is an inherited field, and it is assigned only after the base constructor has
     * finished.
     */
    public FragmentFeedAdapter(Activity activity, List<Feed> feeds, ListView listView, int mode, Fragment fragment) {
	super(activity, feeds, listView,mode);
	this.fragment = fragment;
	setCommentsEnabled(true);
    }

    @Override
    public void onNoSdcard() {
	this.onBeforeRefresh();
	this.onFeedClicked();
    }

    @Override
    public void onProfileClicked() {
	this.onBeforeRefresh();
	this.onFeedClicked();
    }

    @Override
    public void onBeforeRefresh() {
	// empty method
    }

    @Override
    public void onFeedClicked() {
	// empty method
    }
}
