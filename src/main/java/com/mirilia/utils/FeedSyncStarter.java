/*
 * Gathers the ids of the stored feed entries for one feed type and, when there is at least one,
 * hands them to a new background ListSyncThread.
 */
package com.mirilia.utils;

import android.content.Context;

import com.mirilia.application.AppApplication;
import com.mirilia.model.feed.CommentKey;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.views.activity.ListSyncThread;

import java.util.ArrayList;
import java.util.List;

public class FeedSyncStarter {
    private Context context;
    private int type;

    public FeedSyncStarter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void startFeedSync() {
        List<Long> feedIds = new ArrayList<Long>();
        // The type given to the constructor picks which StrangerFeedDBService instance is read, so
        // each type syncs only its own feeds.
        List<CommentKey> feeds = StrangerFeedDBService.getInstance(type,
                AppApplication.getInstance(context)).getFeeds();
        if (!ValidationUtils.isEmpty(feeds)) {
            int length = feeds.size();
            for (int i = 0; i < length; i++) {
                feedIds.add(feeds.get(i).getId());
            }
        }

        // If nothing is stored, no thread is created.
        if (!ValidationUtils.isEmpty(feedIds)) {
            ListSyncThread listSyncThread = new ListSyncThread(type, feedIds);
            listSyncThread.start();
        }
    }

}
