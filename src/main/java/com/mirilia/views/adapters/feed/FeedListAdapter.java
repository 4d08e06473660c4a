/*
 * A feed list adapter that turns comments on and routes FeedAdapter's callbacks to the hosting
 * FeedActivity. Every callback casts activity to FeedActivity, so the Activity passed in must be
 * one. onNoSdcard and onProfileClicked both run onBeforeRefresh and then onFeedClicked. The two
 * feed callbacks pass the Feed to the activity's delete-confirmation and delete methods.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.widget.ListView;

import com.mirilia.model.feed.Feed;
import com.mirilia.views.activity.feed.FeedActivity;

import java.util.List;

public class FeedListAdapter extends FeedAdapter {

    public FeedListAdapter(Activity feedActivity, List<Feed> feedList, ListView listView, int myFeed) {
        super(feedActivity, feedList, listView, myFeed);
        setCommentsEnabled(true);
    }

    @Override
    public void onNoSdcard() {
        onBeforeRefresh();
        onFeedClicked();
    }

    @Override
    public void onProfileClicked() {
        onBeforeRefresh();
        onFeedClicked();
    }

    @Override
    public void onBeforeRefresh() {
        ((FeedActivity) activity).onDismiss();
        ((FeedActivity) this.activity).onEmptyHook();
    }

    @Override
    public void onFeedClicked() {
        ((FeedActivity) this.activity).canDismiss();
        ((FeedActivity) this.activity).onEmptyHook();
    }

    @Override
    public void onFeedBound(Feed feed) {
        ((FeedActivity) activity).confirmDeleteFeed(feed);
    }

    @Override
    public void onFeedUpdated(Feed feed) {
        ((FeedActivity) activity).deleteFeed(feed);
    }

}
