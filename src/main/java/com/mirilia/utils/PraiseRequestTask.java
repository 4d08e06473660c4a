package com.mirilia.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedTypeInfo;
import com.mirilia.model.feed.Praise;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.FeedWebService;

/**
 * Sends the user's reaction to a feed (ADDPRAISE), off the main thread. The screen has already
 * put the reaction into the feed's praise list; this sends the expression found there for the
 * user. When the server refuses, its message is shown.
 */
public class PraiseRequestTask implements Runnable {

    private final Feed feed;
    private final int uid;
    private final Activity activity;

    public PraiseRequestTask(Feed feed, int uid, Activity activity) {
        this.feed = feed;
        this.uid = uid;
        this.activity = activity;
    }

    @Override
    public void run() {
        int expressionId = 0;
        if (feed.getLastComment() != null && feed.getLastComment().getPraiseList() != null) {
            for (Praise praise : feed.getLastComment().getPraiseList()) {
                if (praise.getUid() == uid) {
                    expressionId = praise.getExpressionId();
                    break;
                }
            }
        }
        final FeedTypeInfo result = FeedWebService.addPraise(uid, feed.getFeedId(), expressionId);
        if (result.getId() != 1 && !TextUtils.isEmpty(result.getTitle()) && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(activity, result.getTitle());
                }
            });
        }
    }
}
