/*
 * Lists the current user's visitors from the local visit store, lets a long press delete one, and
 * has a path that pages more visitors in from the web service. onCreate reads the stored visits
 * once into the visitors list and the ContactListAdapter3, reports how long that read took, and
 * then clears the visit store on a background thread. A page fetch runs in LoadVisitorsTask. Its
 * background half requests visitors starting at the adapter's current count and saves each one
 * through VisitDBService. Its UI-thread half turns the result into a message for messageHandler,
 * which dismisses the loading dialog and then either appends the contacts or shows a toast. The
 * isLoadingVisitors flag is shared between tasks, and a task that finds it set returns without
 * fetching.
 */
package com.mirilia.views.activity.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.ContactSync;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.VisitDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.contacts.ContactListAdapter3;
import com.mirilia.views.adapters.emoticons.ActionListAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Shows the user's visitors; a long press offers to remove one.
 */
public class VisitorListActivity extends BaseImageLoadActivity implements PullToRefreshBase.OnListTouchListener, PullToRefreshBase.OnScrollStateListener {

    public static final int VIEW_TYPE_NORMAL = 1;

    public static final int VIEW_TYPE_FOOTER = 2;

    /**
     * Message codes for messageHandler; handleLoadResult sends 2, 99, 101 and 104.
     */
    private static final int MSG_DISMISS_LOADING = 2;
    private static final int MSG_LOAD_SUCCESS = 99;
    private static final int MSG_REFRESH_DONE = 100;
    private static final int MSG_TIMEOUT_TOP = 101;
    private static final int MSG_TIMEOUT_BOTTOM = 102;
    private static final int MSG_SHOW_EMPTY = 103;
    private static final int MSG_NOTHING_MORE = 104;
    @SuppressWarnings("unused")
    private static final int MSG_RESERVED = 97;

    protected static final int MODE_PULL_DOWN = 0;

    protected static final int MODE_PULL_UP = 1;

    /**
     * pulldown listview
     */
    private PullToRefreshListView pullListView;

    private Button gotoTopButton;

    private LinearLayout titleLayout;

    private ListView listView;

    protected boolean isActive;

    protected boolean isPaused;

    private String emptyInfo;

    private VisitDBService visitorDao;

    protected AppApplication appContext;

    /**
     * Set by a task's background half before it fetches and cleared in that task's
     * handleLoadResult, so it stays true from the start of a fetch until the result reaches the UI
     * thread.
     */
    private boolean isLoadingVisitors = false;
    /**
     * Visits read from VisitDBService in onCreate; a long-press delete removes entries by list
     * position, and onDestroy sets it to null.
     */
    protected ArrayList<Contact> visitors = new ArrayList<Contact>();

    private ContactListAdapter3 visitorAdapter;
    protected AddressBookDoc addressBookDoc = null;

    /**
     * 显示更多
     */
    private LinearLayout footerView = null;

    private Button showMoreButton;

    protected TextView backButton;

    private int startTime = (int) (System.currentTimeMillis() / 1000L);

    /**
     * Set in onResume; onStop uses it as the start of the visible-time span it reports.
     */
    long resumeTime;

    /**
     * Created with the activity, so the task results and toasts are handled on the UI thread; each
     * handled case first dismisses the loading dialog.
     */
    protected Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String updateTime = getResources().getString(R.string.pull_to_refresh_Recent_updates) + ":"
                    + DateUtils.formatDateWithoutYear(DateUtils.now(), VisitorListActivity.this);

            LogHelper.logDebug("VisitorListActivity", "msg.what " + (msg.what));
            // Used as the vertical offset of every toast below.
            int adjustHeight = (int) getResources().getDimension(R.dimen.bottom_toast_h);
            switch (msg.what) {
                // msg.obj holds the fetched page, which is appended after the rows already shown,
                // so the next start index grows by its size.
                case MSG_LOAD_SUCCESS:
                    AppUtils.dismissDialog();
                    @SuppressWarnings("unchecked")
                    ArrayList<Contact> contactModels = (ArrayList<Contact>) msg.obj;
                    visitorAdapter.addContacts(contactModels);
                    visitorAdapter.notifyDataSetChanged();

                    break;

                case MSG_DISMISS_LOADING:
                    AppUtils.dismissDialog();

                    break;
                // Sent when the fetch returned null or a total count of 0; this toast is centred.
                case MSG_TIMEOUT_TOP:
                    AppUtils.dismissDialog();
                    ToastUtils.showToastAt(VisitorListActivity.this,
                            getString(R.string.str_common_network_time_out), Gravity.CENTER, 0, adjustHeight);

                    break;
                case MSG_TIMEOUT_BOTTOM:
                    AppUtils.dismissDialog();
                    ToastUtils.showToastAt(VisitorListActivity.this,
                            getString(R.string.str_common_network_time_out), Gravity.BOTTOM, 0, adjustHeight);
                    break;
                // Sent when the server reported a non-zero total but the page itself held no
                // contacts.
                case MSG_NOTHING_MORE:
                    AppUtils.dismissDialog();
                    ToastUtils.showToastAt(VisitorListActivity.this, getString(R.string.view_more_nothing),
                            Gravity.BOTTOM, 0, adjustHeight);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogHelper.logDebug("VisitorListActivity", "onCreate()");
        setContentView(R.layout.visitor_list_layout);
        // Supplies the current uid that scopes the visit store, the page requests and both log
        // reports; onResume resumes its services.
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();

        appContext = (AppApplication) this.getApplicationContext();
        AppApplication.getInstance(this).startLocation(); // 开始获取位置信息
        // One store instance for this uid serves the initial read, long-press deletes, saving
        // fetched pages and the background clear.
        visitorDao = VisitDBService.getInstance(addressBookDoc.getCurrentUid(), this.getApplicationContext());
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollToTop();

            }
        });

        // Hidden until onScrollStateChanged finds the last visible position past 30.
        gotoTopButton = (Button) findViewById(R.id.goto_top_button);
        gotoTopButton.setVisibility(View.GONE);
        gotoTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollToTop();
                LogHelper.logDebug("VisitorListActivity", "toTopButton");
            }

        });
        TextView tv = (TextView) findViewById(R.id.title_textview);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollToTop();
            }

        });
        backButton = (TextView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new BackClickListener());
        pullListView = (PullToRefreshListView) findViewById(R.id.visitor_listview);
        listView = pullListView.getRefreshableView();
        LocationPoint lastLocationPoint = LocationDbService.getInstance(AppApplication.getInstance(this
                .getApplicationContext())).getGpsLocation();

        pullListView.setOnListTouchListener(this);
        pullListView.setOnScrollStateListener(this);
        // Pull-to-refresh is turned off for this list.
        pullListView.setPullRefreshEnabled(false);
        visitorAdapter = new ContactListAdapter3(this, lastLocationPoint, pullListView);
        // Times the local read below, reported with action id 19 and status 1.
        long start = System.currentTimeMillis();
        // The cast expects the store to return an ArrayList; any other List type throws
        // ClassCastException here.
        visitors = (ArrayList<Contact>) visitorDao.getVisitContacts();

        visitorAdapter.addContacts(visitors);
        LogObj.LogDetail detail = new LogObj.LogDetail();
        detail.setUid(addressBookDoc.getCurrentUid());
        detail.setActid(19);
        long end = System.currentTimeMillis();
        detail.setStm(start);
        detail.setEtm(end);
        detail.setTtm(end - start);
        detail.setStatus(1);
        LogReporter.report(this, detail);

        listView.setAdapter(visitorAdapter);

        // A long press opens a two-item dialog; index 0 deletes the pressed visitor, and index 1
        // (cancel) only closes the dialog.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                String deleteOption = getResources().getString(R.string.str_common_delete);
                String cancelOption = getResources().getString(R.string.str_common_cancel);
                ToastUtils.showToast(getApplicationContext(), "ddd");
                // 长按弹窗
                AlertDialog singleOp = new AlertDialog.Builder(VisitorListActivity.this).setAdapter(
                        new ActionListAdapter(new String[] { deleteOption, cancelOption }, VisitorListActivity.this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (which) {
                                    case 0:
                                        // The uid is read before the remove below, because
                                        // removing an entry shifts the later entries down one
                                        // index; the list position is used directly as an index
                                        // into visitors.
                                        visitorDao.deleteVisitsByUid(visitors.get(position).getUid());
                                        visitors.remove(position);

                                        visitorAdapter.notifyDataSetChanged();
                                        // When the last visitor is deleted, the screen closes with
                                        // a slide-right animation instead of showing an empty
                                        // list.
                                        if (ValidationUtils.isEmpty(visitors)) {
                                            finish();
                                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                        }
                                        break;
                                }
                            }
                        }).show();
                // getListView can return null, so the selector is applied only when the dialog has
                // a list.
                if (null != singleOp.getListView())
                    singleOp.getListView().setSelector(R.drawable.sl_list_selector_bg_even);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        emptyInfo = getResources().getString(R.string.info_empty);
        // Runs after visitors has been filled, so the list on screen is already loaded when the
        // store is cleared on its own thread.
        clearVisitorCacheAsync();
    }

    /**
     * Back button: clears the visit store in the background, then closes the screen with a
     * slide-out animation.
     */
    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            clearVisitorCacheAsync();
            finish();
            overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
        }
    }

    /**
     * Jumps to the first row and hides the go-to-top button; the title layout, the title text and
     * the button all call it.
     */
    private void scrollToTop() {
        listView.setSelection(0);
        gotoTopButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes every menu selection without acting on it.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppApplication.getInstance(this).startLocation(); // 开始获取位置信息
        addressBookDoc.resumeServices();
        resumeTime = System.currentTimeMillis();

    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.logDebug("VisitorListActivity", "onStop()");

        // Reports action 57 for the span from the last onResume to this stop; for example, a
        // resume at 1000 ms and a stop at 4000 ms report a total of 3000 ms.
        long end = System.currentTimeMillis();
        LogObj.LogDetail detail = new LogObj.LogDetail();
        detail.setActid(57);
        detail.setUid(addressBookDoc.getCurrentUid());
        detail.setStm(resumeTime);
        detail.setEtm(end);
        detail.setTtm(end - resumeTime);
        detail.setStatus(1);
        LogReporter.report(this, detail);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        LogHelper.logDebug("VisitorListActivity", "onDestroy");
        // From here on visitors is null.
        visitors = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogHelper.logDebug("VisitorListActivity", "onPause()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.logDebug("VisitorListActivity", "onStart()");
    }

    @Override
    public void onScrollStateChanged(int lastVisibleItem, boolean more) {
        // Acts only when the first argument is 0. The button shows when the last visible position
        // exceeds 30, so a value of 31 shows it and 30 hides it.
        if (lastVisibleItem == 0) {
            if (30 < listView.getLastVisiblePosition()) {
                gotoTopButton.setVisibility(View.VISIBLE);
            } else {
                gotoTopButton.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onListTouch() {

    }

    /**
     * 添加显示更多footer
     */
    private void addLoadMoreFooter() {

        // add footer view
        if (footerView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated on the first call only; later calls reuse the same footer view.
            footerView = (LinearLayout) inflater.inflate(R.layout.nearby_view_more, null);
        }

        // 只添加一次foot
        if (listView.getFooterViewsCount() == 0) listView.addFooterView(footerView);

        LogHelper.logDebug("VisitorListActivity", "addFooter");
        // Looked up on each call and stored in the field that FooterTouchListener uses.
        showMoreButton = (Button) footerView.findViewById(R.id.show_more);

        // With no visitors, the button is invisible but still keeps its space in the layout.
        if (ValidationUtils.isEmpty(visitors)) {
            showMoreButton.setVisibility(View.INVISIBLE);
        } else {
            showMoreButton.setVisibility(View.VISIBLE);

        }
        LinearLayout loadingLayout = (LinearLayout) footerView.findViewById(R.id.loading_layout);
        // The loading row stays hidden until the button is released.
        loadingLayout.setVisibility(View.GONE);
        // Each call attaches a new listener, which replaces the previous one.
        showMoreButton.setOnTouchListener(new FooterTouchListener(footerView));

    }

    /**
     * View 最底触动触发
     */
    private class FooterTouchListener implements View.OnTouchListener {

        /**
         * Footer whose loading row this listener shows and hides.
         */
        private LinearLayout footerLayout;

        public FooterTouchListener(LinearLayout footer) {
            this.footerLayout = footer;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogHelper.logDebug("FooterOnTouchListener", "FooterOnTouchListener");
            LinearLayout loadingLayout = (LinearLayout) footerLayout.findViewById(R.id.loading_layout);
            // Press highlights the button; release hides it, shows the loading row and calls
            // showMoreOrLoad; a cancelled gesture restores the idle look.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showMoreButton.setBackgroundResource(R.drawable.sp_focus_list);
                    break;

                case MotionEvent.ACTION_UP:
                    showMoreButton.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    showMoreOrLoad(showMoreButton, loadingLayout);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);

                    showMoreButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    break;
            }
            // Returning true for every event keeps the whole gesture, including ACTION_UP, on this
            // button.
            return true;
        }
    }

    public void showMoreOrLoad(Button showMoreButton, LinearLayout loadingLayout) {

        // When checkNetworkOrToast returns true, the footer goes back to its idle look and no task
        // starts; a false result starts a LoadVisitorsTask.
        if (NetworkUtils.checkNetworkOrToast(this)) {
            showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
            showMoreButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
            return;
        } else {
            // The start index is the adapter's current count, so with 20 rows shown the request
            // asks for visitors from offset 20.
            new LoadVisitorsTask(visitorAdapter.getCount()).execute();
        }
    }

    /**
     * Loads the next page of visitors from the server and stores them locally.
     */
    public class LoadVisitorsTask extends AsyncTask<Void, Void, ContactSync> {

        /**
         * Offset passed to the web service request.
         */
        private int startIndex;
        /**
         * Stays -1 for a task that fetched; 2 marks a task that found another fetch running.
         */
        private int statusCode = -1;

        public LoadVisitorsTask(int startIndex) {
            this.startIndex = startIndex;
        }

        @Override
        protected ContactSync doInBackground(Void... params) {

            // Runs on AsyncTask's background thread, so the network call and the store writes stay
            // off the UI thread.
            return loadVisitors(params);
        }

        @Override
        protected void onPostExecute(ContactSync contactSync) {
            // Runs on the UI thread with the value that doInBackground returned.
            handleLoadResult(contactSync);
        }

        protected ContactSync loadVisitors(Void... params) {

            // A task that finds a fetch in progress records status 2 and returns null without
            // touching the network.
            if (isLoadingVisitors) {
                statusCode = 2;
                return null;
            } else {
                isLoadingVisitors = true;

                // Requests the page that starts at startIndex for the current uid; the last two
                // arguments are fixed values.
                ContactSync contactSync = ContactWebService.getVisitorList(addressBookDoc.getCurrentUid(), startIndex,
                        0L, true);

                // A null result skips saving but is still returned, so handleLoadResult can turn
                // it into the timeout message.
                if (null != contactSync) {

                    ArrayList<Contact> rs = contactSync.getContacts();

                    if (!ValidationUtils.isEmpty(rs)) {

                        // Saves each fetched contact to the visit store, in list order.
                        for (int i = 0; i < rs.size(); i++) {
                            visitorDao.saveVisit(rs.get(i));
                        }
                    }

                }
                return contactSync;
            }
        }

        protected void handleLoadResult(ContactSync contactSync) {

            Message msg = new Message();

            // A skipped task only dismisses the loading dialog and leaves the flag alone, because
            // the task that set the flag still owns it.
            if (2 == statusCode) {
                msg.what = MSG_DISMISS_LOADING;
                messageHandler.sendMessage(msg);
            } else {

                // A null result or a total of 0 gives a centred timeout toast; a non-zero total
                // with an empty page gives the nothing-more toast; otherwise the page is appended.
                if (null == contactSync || 0 == contactSync.getTotalCount()) {
                    msg.what = MSG_TIMEOUT_TOP;
                    messageHandler.sendMessage(msg);

                } else {
                    if (ValidationUtils.isEmpty(contactSync.getContacts())) {
                        msg.what = MSG_NOTHING_MORE;
                        messageHandler.sendMessage(msg);
                    } else {
                        msg.obj = contactSync.getContacts();
                        msg.what = MSG_LOAD_SUCCESS;
                        messageHandler.sendMessage(msg);
                    }

                }
                // Cleared once the message is queued, so the next press can fetch again; the
                // handler processes the message after this method returns.
                isLoadingVisitors = false;
            }

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back key: clears the visit store in the background and closes the screen with a
        // slide-out animation.
        clearVisitorCacheAsync();
        finish();
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
    }

    /**
     * Calls clearVisits on a new plain thread so the caller is not blocked, and skips the call
     * when visitorDao is null.
     */
    private void clearVisitorCacheAsync() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                if (null != visitorDao) visitorDao.clearVisits();

            }
        });
        t.start();
    }
}
