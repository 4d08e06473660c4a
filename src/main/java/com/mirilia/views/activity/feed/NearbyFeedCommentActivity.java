/*
 * Specializes CommentActivity for a nearby feed. When the feed's source differs from the current
 * user, it starts a LocationAwareFetchTask for that source. Comments load on a background thread
 * that calls the web service up to ten times, refills the inherited comment and praise lists, and
 * posts what = 1 with the data on success or what = 3 on failure to the inherited handler.
 * Comments render through CommentAdapter2, and sharing opens the source's contact page through
 * ContactOpener. A second thread saves the feed's key in a per-user store and uploads the ids of
 * all stored feeds as viewing history.
 */
package com.mirilia.views.activity.feed;

import android.os.Bundle;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.feed.Comment;
import com.mirilia.model.feed.CommentKey;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedListData;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.LocationAwareFetchTask;
import com.mirilia.views.adapters.feed.CommentAdapter;
import com.mirilia.views.adapters.feed.CommentAdapter2;
import com.mirilia.webservice.CommentWebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class NearbyFeedCommentActivity extends CommentActivity {
    public static LinkedList<Feed> feeds = new LinkedList<Feed>();

    @Override
    protected void updateTitle() {
        LogHelper.logDebug("NearbyFeedCommentActivity", "setUserInfo ");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Compares the current user id with the feed's getSourceType value and starts the fetch
        // task only when they differ.
        if (addressBook.getCurrentUid() != this.feed.getSourceType()) {
            (new LocationAwareFetchTask(handler, getApplicationContext()))
                    .execute(feed.getSourceType());
        }
    }

    /**
     * Despite its name, this method only hides the soft keyboard for the comment box.
     */
    private void saveDraft() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                commentEdit.getWindowToken(), 0);
    }

    @Override
    protected void loadComments(boolean forceReload, boolean isRefresh) {
        LogHelper.logDebug("NearbyFeedCommentActivity", "getComment");
        // forceReload becomes the thread's notifyOnFailure and isRefresh becomes its
        // replaceExisting.
        new LoadCommentsThread(forceReload, isRefresh).start();
        // Runs at once on the calling thread without waiting for the load to finish.
        commentEdit.clearFocus();
    }

    @Override
    protected void showShareDialog() {
        // The source type identifies the contact to open; an empty string and the feed's voice URL
        // fill the other arguments.
        ContactOpener contactOpener = new ContactOpener(
                this, feed.getSourceType(), "", feed.getVoiceUrl());
        contactOpener.openContactPage();
    }

    @Override
    public CommentAdapter createAdapter(Vector<Comment> comments) {
        return new CommentAdapter2(this, R.layout.comment_item, 0, comments);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * 获取评论列表
     */
    private class LoadCommentsThread extends Thread {
        /**
         * When true, a failure after all retries is reported to the handler with what = 3.
         */
        boolean notifyOnFailure;
        /**
         * Decides whether fetched comments are appended to the current list (true) or replace it
         * (false).
         */
        boolean replaceExisting;

        public LoadCommentsThread(boolean notifyOnFailure, boolean replaceExisting) {
            this.notifyOnFailure = notifyOnFailure;
            this.replaceExisting = replaceExisting;
        }

        @Override
        public void run() {
            super.run();
            FeedListData cobj = null;
            // Tries at most 10 times and stops early on a non-null result or once the activity is
            // destroyed. Each failed attempt sleeps 500 ms, so ten failures add about 5 s on top
            // of the call timeouts.
            for (int i = 0; i < 10 && !activityDestroyed; ++i) {
                // Paging is reset before every attempt, so each call fetches from the start; the
                // -1 passed below matches this reset cursor.
                pageCursor = -1;
                pageOffset = 0;
                cobj = CommentWebService.getCommentsAndPraisesForAroundFeed(
                        AppApplication.getInstance(NearbyFeedCommentActivity.this).getAddressBookDoc().getCurrentUid(),
                        feedId, feed.getSourceType(), -1, timeoutMillis);
                if (cobj != null) {
                    break;
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
            // Once the activity is destroyed, nothing is changed or posted.
            if (!activityDestroyed) {
                if (cobj == null) {
                    if (notifyOnFailure) {
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                } else {
                    if (!ValidationUtils.isEmpty(cobj.getComments())) {
                        if (cobj.getComments().size() > 0) {
                            // With 5 comments shown and 3 fetched, false leaves 3 and true leaves
                            // 8.
                            if (!replaceExisting) {
                                comments.clear();
                            }
                            LogHelper.logDebug("NearbyFeedCommentActivity", "cobj.getComments() " + cobj.getComments().size());
                            comments.addAll(cobj.getComments());
                            try {
                                // The next page cursor is the id of the last comment, cast to int;
                                // an IllegalArgumentException resets it to -1.
                                pageCursor = (int) comments.lastElement().getCommentId();
                            } catch (IllegalArgumentException iae) {
                                pageCursor = -1;
                            }
                        }
                    }
                    // Praises are replaced from the response even when it brought no comments.
                    praiseList = cobj.getPraises();
                    Message msg = new Message();
                    msg.what = 1;
                    // The whole FeedListData goes to the handler as msg.obj with what = 1.
                    msg.obj = cobj;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 记录已浏览的动态并上传浏览历史
     */
    private class SyncCommentsThread extends Thread {
        private Feed feed;

        public SyncCommentsThread(Feed feed) {
            super();
            this.feed = feed;
        }

        @Override
        public void run() {
            super.run();
            // The key pairs the feed's source type with its feed id and is stored in a per-user
            // database before the full list is read back.
            CommentKey key = new CommentKey(feed.getSourceType(), feed.getFeedId());
            StrangerFeedDBService strangerFeedDBService = StrangerFeedDBService.getInstance(addressBook.getCurrentUid(), NearbyFeedCommentActivity.this);
            strangerFeedDBService.saveFeed(key);
            List<CommentKey> keys = strangerFeedDBService.getFeeds();
            List<Long> ids = new ArrayList<Long>();
            // When no keys are stored, an empty id list is still uploaded.
            if (!ValidationUtils.isEmpty(keys)) {
                for (int i = 0, size = keys.size(); i < size; i++) {
                    CommentKey k = keys.get(i);
                    ids.add(k.getFeedId());
                }
            }

            com.mirilia.webservice.CommentWebService.addFeedHistory(addressBook.getCurrentUid(), ids);
        }
    }
}
