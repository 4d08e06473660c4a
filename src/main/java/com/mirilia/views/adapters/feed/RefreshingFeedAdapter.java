/*
 * A FeedAdapter that stores the current user's id and routes the no-sdcard and profile-click
 * callbacks to onFeedClicked, which this class does not override.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.widget.ListView;

import com.mirilia.model.feed.Feed;

import java.util.List;

public class RefreshingFeedAdapter extends FeedAdapter {

    public RefreshingFeedAdapter(Activity context, List<Feed> feeds, ListView listView, int mode,int currentUserId) {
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
}
