package com.mirilia.service.sync;

import android.content.Context;
import android.content.Intent;

import com.mirilia.application.MiriliaApplication;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.model.jsonentity.PagingInfo;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Counts the friends' feeds the user has not seen yet. The server's FeedCTime is the id of its
 * newest feed; lastFeedTime is the newest one the user has seen (the feed list moves it on). When
 * the server has newer ones, their number is fetched and broadcast as ACTION_INTENT_UNREADER_FEED
 * with the extra "count".
 */
public class UnreadFeedSyncTask extends PushTimeSyncTask {

    /** Id of the newest feed the user has seen. */
    public static int lastFeedTime;

    public UnreadFeedSyncTask(long timesTamp, AddressBookDoc addressBookDoc, Context context) {
        super(timesTamp, addressBookDoc, context);
    }

    @Override
    ArrayBlockingQueue<Integer> queue() {
        return addressBookDoc.getIntQueueL();
    }

    @Override
    int doneKey() {
        return 9;
    }

    @Override
    long lastTime(ServicePushTimesTamp times) {
        return Math.max(times.getFeedCTime(), lastFeedTime);
    }

    @Override
    void setLastTime(ServicePushTimesTamp times, long time) {
        times.setFeedCTime((int) time);
    }

    @Override
    boolean fetch() {
        PagingInfo count = ContactWebService.getFeedUnReadCount(addressBookDoc.getCurrentUid(), lastFeedTime);
        // A page size of 1 marks a reply that holds the count, in the page index.
        if (count == null || count.getPageSize() != 1) {
            return false;
        }
        Intent intent = new Intent(MiriliaApplication.ACTION_INTENT_UNREADER_FEED);
        intent.setPackage(context.getPackageName());
        intent.putExtra("count", count.getPageIndex());
        context.sendBroadcast(intent);
        return true;
    }
}
