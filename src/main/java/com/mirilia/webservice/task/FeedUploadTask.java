/*
 * Background task that sends a feed, a user key and a tag to
 * ContactWebService.changeHeadPicAndPushFeed, then hands the returned PushStatus to the handler
 * whatever the outcome.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.feed.Feed;
import com.mirilia.model.jsonentity.PushStatus;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class FeedUploadTask extends BackgroundTask {

    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL = 0;

    private String userKey;
    private String tag;
    private Feed feedData;

    public FeedUploadTask(String userKey, Feed feedData, String tag, Handler handler) {
        this.userKey = userKey;
        this.feedData = feedData;
        this.tag = tag;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = new Message();

        msg.obj = ContactWebService.changeHeadPicAndPushFeed(userKey, feedData, tag);
        // Success needs a non-null status whose head picture status is not 0. A status of 0 still
        // arrives in obj, with what set to RESULT_FAIL.
        if (null != msg.obj && ((PushStatus) msg.obj).getHeadPicStatus() != 0) {
            msg.what = RESULT_OK;
            handler.sendMessage(msg);
        } else {
            msg.what = RESULT_FAIL;
            handler.sendMessage(msg);
        }

    }

}
