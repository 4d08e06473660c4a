/*
 * Shows the current user's notices in a list, loading them from NoticeDao and reporting load and
 * on-screen timings through LogReporter. NoticeLoadTask calls loadNotices off the main thread,
 * then posts what 0 (empty) or 1 (non-empty) to loadHandler, which creates the NoticeAdapter,
 * dismisses the progress dialog and either shows a toast or marks the notices read. onResume and
 * the AddressBookDoc callbacks call refreshList, which reloads on the calling thread and posts to
 * updateHandler to rebind the adapter once it exists. The notices field is shared by the task,
 * both handlers and the delete paths, and each loadNotices call replaces it.
 */
package com.mirilia.views.activity.feed;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.Praise;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBNotice;
import com.mirilia.provider.NoticeDao;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.emoticons.ActionListAdapter;
import com.mirilia.views.adapters.feed.NoticeAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.DelableAdapter;
import com.mirilia.webservice.CommentWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NoticeListActivity extends BaseImageLoadActivity implements AddressBookDoc.DocListener {
    /**
     * Set true at the end of onCreate and cleared by the next onResume, so the loading dialog is
     * shown once per creation; loadHandler dismisses it.
     */
    private boolean needsLoadingDialog = false;
    /**
     * Reassigned to a new CopyOnWriteArrayList by every loadNotices call; the adapter, handlers
     * and delete code all read this field.
     */
    protected List<DBNotice> notices;

    /**
     * The what codes that updateHandler handles; both codes run the same steps.
     */
    protected static final int MSG_LIST_REFRESH = 4;
    protected static final int MSG_LIST_UPDATE = 5;

    protected TextView backButton;
    private ListView noticeListView;
    private NoticeAdapter noticeAdapter;
    /**
     * Captured when the scroll state changes and reapplied after every updateHandler message, so a
     * refresh keeps the list where the user left it.
     */
    private int scrollPosition;
    protected NoticeDao noticeStore;
    private ContactDbService feedProvider;
    protected AddressBookDoc addressBookDoc;
    private int startTimeSeconds = (int) (System.currentTimeMillis() / 1000);
    protected TextView titleView;
    protected AppApplication app;
    /**
     * Receives what 0 when no notices loaded and what 1 otherwise, builds the adapter from the
     * current notices and reports action 20 with the load duration; for example, loadStartTime
     * 1000 and now 1350 give ttm 350.
     */
    protected Handler loadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            LogObj.LogDetail detail = new LogObj.LogDetail();
            detail.setUid(addressBookDoc.getCurrentUid());
            detail.setActid(20);

            long now = System.currentTimeMillis();
            detail.setStartTime(loadStartTime);
            detail.setEtm(now);
            detail.setTtm(now - loadStartTime);
            switch (msg.what) {
                case 0:
                    // Empty case: the adapter is still created so later refreshes can rebind it,
                    // then a bottom toast is placed using the bottom_toast_h dimension as y offset
                    // and status 0 is reported.
                    noticeAdapter =
                        new NoticeAdapter(NoticeListActivity.this, R.layout.feed_notice_item, notices);
                    noticeListView.setAdapter(noticeAdapter);
                    noticeListView.setOnItemClickListener(noticeAdapter);

                    AppUtils.dismissDialog();
                    int bottom = (int) getResources().getDimension(R.dimen.bottom_toast_h);
                    ToastUtils.showToastAt(NoticeListActivity.this, getString(R.string.no_notice), Gravity.BOTTOM, 0, bottom);
                    detail.setStatus(0);
                    LogReporter.report(NoticeListActivity.this, detail);
                    break;

                case 1:
                    AppUtils.dismissDialog();
                    noticeAdapter =
                        new NoticeAdapter(NoticeListActivity.this, R.layout.feed_notice_item, notices);
                    noticeListView.setAdapter(noticeAdapter);
                    noticeListView.setOnItemClickListener(noticeAdapter);

                    detail.setStatus(1);
                    LogReporter.report(NoticeListActivity.this, detail);
                    // Marked read only after binding, so the rows are created from the list as
                    // loaded.
                    markNoticesRead();
                    break;
            }
        }
    };

    /**
     * Set at construction and overwritten when the background task starts, so the reported
     * duration covers the background load.
     */
    long loadStartTime = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feed_notice);

        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        app = (AppApplication) getApplicationContext();
        // Both stores are looked up for the uid current at creation; onUidUpdate later swaps only
        // noticeStore.
        noticeStore = NoticeDao.getInstance(addressBookDoc.getCurrentUid(), app);

        feedProvider = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), app);

        bindViews();

        // onResume runs after this and calls refreshList on the main thread, so loadNotices can be
        // entered from both threads; its synchronized modifier serialises those calls.
        NoticeLoadTask loadTask = new NoticeLoadTask();
        loadTask.execute();

        LogHelper.logDebug("NoticeListActivity", "onCreate");
        addressBookDoc.addListener(this);

        needsLoadingDialog = true;
    }

    private void bindViews() {
        BackButtonListener backListener = new BackButtonListener();
        backButton = (TextView) findViewById(R.id.back_button);
        backButton.setOnClickListener(backListener);

        noticeListView = (ListView) findViewById(R.id.notice_listview);
        noticeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only state changes record the position; onScroll leaves it unchanged.
                scrollPosition = noticeListView.getFirstVisiblePosition();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }

        });

        // A long press offers Delete at index 0 and Cancel at index 1; Cancel only dismisses the
        // dialog, as does any index other than 0.
        noticeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                           final int position, final long id) {
                String[] actionItem = new String[2];
                actionItem[0] = getResources().getString(R.string.str_common_delete);
                actionItem[1] = getResources().getString(R.string.str_common_cancel);

                AlertDialog.Builder builder = new AlertDialog.Builder(NoticeListActivity.this);
                final AlertDialog dialog =
                    builder.setAdapter(new ActionListAdapter(actionItem, NoticeListActivity.this),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                    switch (which) {
                                        case 0:
                                            // The list view position is used directly as an index
                                            // into notices, then the row is deleted in the
                                            // database, removed from memory and the adapter
                                            // rebinds.
                                            noticeStore.deleteById(Long.valueOf(notices.get(position)
                                                    .getNoticeId()));
                                            notices.remove(position);
                                            noticeAdapter.setNotices(notices);
                                            noticeAdapter.notifyDataSetChanged();
                                            // 如果删除通知后通知为空，则退出当前Activity
                                            if (ValidationUtils.isEmpty(notices)) {
                                                finish();
                                                overridePendingTransition(R.anim.push_not_move,
                                                        R.anim.push_right_out);
                                            }
                                            break;
                                    }
                                }
                            }).show();
                // The selector is set after show() and only if the dialog exposes a list view.
                if (dialog.getListView() != null) {
                    dialog.getListView().setSelector(R.drawable.sl_list_selector_bg_even);
                }
                return true;
            }
        });
    }

    private void markNoticesRead() {
        // Null or empty lists skip the database call.
        if ((notices != null) && (notices.size() > 0)) {
            noticeStore.markFeedNoticesRead();
        }
    }

    /**
     * Synchronized on the activity so the background task and refreshList never rebuild the list
     * at the same time; returns the same list it stores in notices.
     */
    protected synchronized List<DBNotice> loadNotices() {
        notices = new CopyOnWriteArrayList<DBNotice>(noticeStore.getRecentPromptNotices());
        // Drop duplicates while keeping the original order
        LinkedHashSet<DBNotice> noticeSet = new LinkedHashSet<DBNotice>(notices);
        notices.clear();
        notices.addAll(noticeSet);

        // Removing at index i shifts the next element into slot i, so i-- makes it get checked;
        // with [A, B, C] and B removed at i = 1, C moves to 1 and is checked on the next pass.
        for (int i = 0; i < notices.size(); i++) {
            DBNotice notice = notices.get(i);
            // Only notices typed "newpraise" are parsed; such a notice is dropped only when
            // parsing yields a praise whose status is -1, and a null parse result keeps it.
            if ((notice.getNotice() != null) && notice.getNotice().getType().equals("newpraise")) {
                Praise praise = CommentWebService.parseNewExpression(notice.getNotice().getNote());
                if ((praise != null) && (praise.getStatus() == -1)) {
                    notices.remove(notice);
                    i--;
                }
            }
        }

        return notices;
    }

    public NoticeAdapter getNoticeAdapter() {
        return noticeAdapter;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Reacts only to clicks whose view id is back_button; it marks notices read before finishing.
     */
    private class BackButtonListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.back_button:
                    markNoticesRead();
                    NoticeListActivity.this.finish();
                    NoticeListActivity.this.overridePendingTransition(R.anim.push_not_move,
                            R.anim.push_right_out);
                    break;
            }
        }
    }

    /**
     * Item callback for a deleting adapter: deletes the notice in the database, cancels related
     * notifications, broadcasts a count update and drops the matching notice, found by id, from
     * the in-memory list.
     */
    class NoticeDeleteListener implements DelableAdapter.ItemCallback<DBNotice> {

        @Override
        public void accept(DBNotice item) {
            LogHelper.logDebug("DeleteItem", "item.getId() is " + item.getNoticeId());
            noticeStore.deleteById(Long.valueOf(item.getNoticeId()));
            DBNotice noticeToDelete = null;
            for (DBNotice aNotice : notices) {
                if (aNotice.getNoticeId() == item.getNoticeId()) {
                    noticeToDelete = aNotice;
                    break;
                }
            }
            NotificationManager mNotification =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Read states 1, 3, 4, 5 and 14 each cancel one matching notification id; other states
            // cancel none in this step.
            switch (item.getReadState()) {
                case 1:
                    mNotification.cancel(1000001);
                    break;
                case 3:
                    mNotification.cancel(1000003);
                    break;
                case 4:
                    mNotification.cancel(1000004);
                    break;
                case 5:
                    mNotification.cancel(1000005);
                    break;
                case 14:
                    mNotification.cancel(12);
                    break;
            }

            // These three ids are cancelled on every delete, whatever the read state.
            mNotification.cancel(10000011);
            mNotification.cancel(18);
            mNotification.cancel(19);
            // Broadcast with no extras so receivers of this action can recount notices.
            Intent i = new Intent("android.intent.action.noticecount");
            sendBroadcast(i);
            if (noticeToDelete != null) {
                notices.remove(noticeToDelete);
            }
            LogHelper.logDebug("DeleteItem", "after deletle ");
        }
    }

    /**
     * Set on each onResume and read by onStop to report how long the screen was shown.
     */
    long visibleSince;

    @Override
    protected void onResume() {
        super.onResume();
        visibleSince = System.currentTimeMillis();
        if (needsLoadingDialog) {
            needsLoadingDialog = false;
            AppUtils.showProgressDialog("", getResources().getString(R.string.str_common_loading), this);
        }

        // Runs on every resume; on the first one the adapter is still null, so only the scroll
        // position is applied.
        refreshList();
    }

    /**
     * The Feed parameters are unused and the result is always 0; onLoadFinished chooses the
     * message from whether notices is empty.
     */
    public class NoticeLoadTask extends AsyncTask<Feed, Integer, Integer> {

        @Override
        protected Integer doInBackground(Feed... params) {
            loadStartTime = System.currentTimeMillis();
            loadNotices();

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoadFinished(result);
        }

        protected void onLoadFinished(Integer result) {
            if (!ValidationUtils.isEmpty(notices)) {
                Message msg = new Message();
                msg.what = 1;
                loadHandler.sendMessage(msg);
            }
            else {
                LogHelper.logDebug("NoticeListActivity", "onPostExecute 3");
                Message msg = new Message();
                msg.what = 0;
                loadHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reports action 56 with status 1; for example, resumed at 5000 and stopped at 12000 gives
        // ttm 7000.
        long visibleUntil = System.currentTimeMillis();
        LogObj.LogDetail detail = new LogObj.LogDetail();
        detail.setActid(56);
        detail.setUid(addressBookDoc.getCurrentUid());
        detail.setStartTime(visibleSince);
        detail.setEtm(visibleUntil);
        detail.setTtm(visibleUntil - visibleSince);
        detail.setStatus(1);
        LogReporter.report(this, detail);
    }

    /**
     * Reloads on the caller's thread, then lets updateHandler push the new list to the adapter.
     */
    protected void refreshList() {
        loadNotices();
        Message msg = updateHandler.obtainMessage();
        msg.what = MSG_LIST_REFRESH;
        updateHandler.sendMessage(msg);
    }

    /**
     * Both codes rebind the adapter to the current notices only once loadHandler has created it;
     * every message, including unknown codes, then restores the saved scroll position.
     */
    protected Handler updateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_LIST_REFRESH:
                    if (noticeAdapter != null) {
                        noticeAdapter.setNotices(notices);
                        noticeAdapter.notifyDataSetChanged();
                        if (notices.size() > 0) {
                        }
                    }
                    break;

                case MSG_LIST_UPDATE:
                    if (noticeAdapter != null) {
                        noticeAdapter.setNotices(notices);
                        noticeAdapter.notifyDataSetChanged();
                        if (notices.size() > 0) {
                        }
                    }
                    break;

                default:
                    // do nothing
                    break;
            }

            noticeListView.setSelection(scrollPosition);

        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so AddressBookDoc stops calling onDataChanged and
        // onUidUpdate on a destroyed activity.
        addressBookDoc.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDataChanged() {
        refreshList();
    }

    @Override
    public void onUidUpdate(int uid) {
        // Switches the notice store to the new uid before reloading, so the list shows that user's
        // notices.
        noticeStore = NoticeDao.getInstance(uid, app);
        refreshList();

    }

    @Override
    public void onBackPressed() {
        // Marks notices read and applies the slide-out animation before the default back handling
        // runs.
        markNoticesRead();
        finish();
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
        super.onBackPressed();
    }

}
