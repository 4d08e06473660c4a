/*
 * A FeedAdapter variant that stores the current user's id and routes both the no-sdcard and the
 * profile-click callbacks into onFeedClicked, which is empty in this class.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.widget.ListView;

import com.mirilia.model.feed.Feed;

import java.util.List;

public class CompactFeedAdapter extends FeedAdapter {

    public CompactFeedAdapter(Activity context, List<Feed> feeds, ListView listView, int mode, int currentUserId) {
	super(context, feeds, listView,mode);
	this.currentUserId = currentUserId;
    }

    @Override
    public void onNoSdcard() {
	this.onFeedClicked();
    }

    @Override
    public void onProfileClicked() {
	this.onFeedClicked();
    }

    @Override
    public void onFeedClicked() {
	// empty method
    }
}
