package com.mirilia.views.activity;

import com.mirilia.application.AppApplication;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.webservice.FeedWebService;

import java.util.List;

/**
 * Checks the stored feeds of people who are not friends (CHECKFEED, one request per feed) and
 * removes from the store those the server no longer has (Result 0). A feed whose check failed is
 * kept.
 */
public class ListSyncThread extends Thread {

    private final int uid;
    private final List<Long> feedIds;

    public ListSyncThread(int uid, List<Long> feedIds) {
        this.uid = uid;
        this.feedIds = feedIds;
    }

    @Override
    public void run() {
        StrangerFeedDBService db = StrangerFeedDBService.getInstance(uid, AppApplication.getInstance());
        for (Long feedId : feedIds) {
            if (FeedWebService.checkFeed(uid, feedId.intValue()) == 0) {
                db.deleteFeed(feedId);
            }
        }
    }
}
