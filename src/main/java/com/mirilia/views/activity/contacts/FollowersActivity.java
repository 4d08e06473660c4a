/*
 * Shows the followers of the user whose id arrives in the intent extra "uid", loading them page by
 * page and letting the user filter the loaded entries locally. FetchByIntStringTask delivers each
 * page to friendListHandler, which appends it to allContacts, stores the next cursor and refreshes
 * the adapter. Scrolling to the last row, or releasing the footer's retry button, goes through
 * updateMoreButton and loadMoreIfIdle to request the next page, unless a load is pending or a
 * search is active. Typing in the header's search box fills filteredContacts and posts messages to
 * searchHandler, which tracks the search state, and to mainHandler, which swaps the adapter
 * between filtered and full lists. Page visits, page leaves and search edits are reported through
 * LogReporter.
 */
package com.mirilia.views.activity.contacts;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.jsonentity.ContactPageData;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.base.BaseImageLoadFragmentActivity;
import com.mirilia.views.adapters.contacts.ContactListAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.FetchByIntStringTask;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class FollowersActivity extends BaseImageLoadFragmentActivity {
    /**
     * Message codes shared by mainHandler and searchHandler; each handler gives the same code its
     * own meaning.
     */
    private static final int MSG_NONE = 0;
    private static final int MSG_FIRST = 1;
    private static final int MSG_SECOND = 2;
    private static final int MSG_THIRD = 3;
    private static final int MSG_SCROLL_LIMIT = 4;

    /**
     * Id of the user whose followers are listed, read once in onCreate and passed with every page
     * request.
     */
    private int uid;
    /**
     * Every follower loaded so far, in page order; friendListHandler only appends to it, so it
     * grows as pages arrive.
     */
    private CopyOnWriteArrayList<Contact> allContacts = new CopyOnWriteArrayList<>();
    /**
     * Subset of allContacts that matches the current keyword; rebuilt by filterContacts and
     * emptied when the search box is cleared.
     */
    private CopyOnWriteArrayList<Contact> filteredContacts = new CopyOnWriteArrayList<>();
    private boolean searching = false; // 搜索状态
    private String keyword = ""; // 搜索关键词

    protected AddressBookDoc addressBook;
    protected ListView listView;
    protected EditText searchEdit;

    /**
     * Set in onResume and used by reportPageLeave to compute how long the page was shown.
     */
    public long pageStartTime = 0;
    /**
     * When false, onStop sends no page-leave report.
     */
    public boolean trackingEnabled = false;
    protected TextView cancelBtn;
    protected TextView backBtn;
    protected TextView searchCancelBtn;
    /**
     * Runs on the thread that created the activity, so list and adapter changes posted from the
     * text watcher happen after the current callback returns.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The adapter receives the current GPS location again on each rebuild, not only the
            // one read in onCreate.
            LocationPoint location = LocationDbService.getInstance(
                    AppApplication.getInstance(getApplicationContext()))
                    .getGpsLocation();
            super.handleMessage(msg);
            switch (msg.what) {
                // Search results are shown without paging: the footer is removed and the scroll
                // listener is detached so reaching the end of the filtered list cannot start a
                // page load.
                case MSG_FIRST:
                    adapter.setContactsWithMode(filteredContacts, true, location);
                    if (footerView != null) {
                        listView.removeFooterView(footerView);
                    }
                    listView.setOnScrollListener(null);
                    break;
                // Leaving search drops the filtered list, shows every loaded contact again,
                // re-adds the footer only if more pages may exist, and reattaches the scroll
                // listener removed for search.
                case MSG_THIRD:
                    filteredContacts.clear();
                    adapter.setContactsWithMode(allContacts, false, location);
                    updateFooter();
                    listView.setOnScrollListener(new ScrollListener());
                    break;
                case MSG_SCROLL_LIMIT:
                    if (searching) {
                        adapter.setContactsWithMode(allContacts, true, location);
                    } else {
                        adapter.setContactsWithMode(allContacts, false, location);
                    }
                    break;
            }
            // Restores the scroll position recorded by ItemClickListener, so coming back from a
            // contact page keeps the place in the list; it stays 0 until a row is tapped.
            listView.setSelection(firstVisiblePosition);

        }
    };
    private Button moreBtn;
    private LinearLayout moreLoadLayout;
    private LinearLayout footerView;
    /**
     * Last first-visible row captured on an item tap; mainHandler scrolls back to it after every
     * list swap.
     */
    private int firstVisiblePosition = 0;
    private ContactListAdapter adapter;
    private TextView guideATextView;
    private TextView guideBTextView;
    private LinearLayout emptyLayout;
    private FetchByIntStringTask friendListTask;
    /**
     * A page with fewer than this many entries is taken to be the final one.
     */
    private final int pageSize = 30;
    /**
     * Cursor for the next page request; null on the first request and then replaced by the code
     * returned with each page.
     */
    private String nextCursor;
    private int pageNumber;

    /**
     * Keeps the searching flag and the cancel button in step with the search box; loadMoreIfIdle
     * reads the flag to block paging while a search is active.
     */
    private Handler searchHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FIRST:
                    searching = true;
                    searchCancelBtn.setVisibility(View.VISIBLE);
                    break;
                // Cancel button path: setText("") fires afterTextChanged again with empty text,
                // which posts the empty-text reset to both handlers a second time.
                case MSG_SECOND:
                    searching = false;
                    searchEdit.setText("");
                    searchEdit.clearFocus();
                    searchCancelBtn.setVisibility(View.GONE);
                    break;
                // Empty-text path: the text is already empty, so only the flag, focus and cancel
                // button are reset.
                case MSG_THIRD:
                    searching = false;
                    searchEdit.clearFocus();
                    searchCancelBtn.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    private LinearLayout headerRow;

    protected Bundle savedBundle;
    private LoadingIndicator loadingView;

    /**
     * Receives the result of each FetchByIntStringTask; code 1 carries a ContactPageData in
     * msg.obj.
     */
    private Handler friendListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ContactPageData data = (ContactPageData) msg.obj;
                    // A non-empty page keeps the footer in its loading look for the next request;
                    // an empty page means nothing more to load, so the footer is removed.
                    if (!ValidationUtils.isEmpty(data.getContacts())) {
                        moreBtn.setVisibility(View.GONE);
                        moreLoadLayout.setVisibility(View.VISIBLE);
                    } else {
                        listView.removeFooterView(footerView);
                    }
                    if (!ValidationUtils.isEmpty(data.getContacts())) {
                        allContacts.addAll(data.getContacts());
                        // A page shorter than pageSize is the last one, so the footer goes.
                        if (data.getContacts().size() < pageSize) {
                            listView.removeFooterView(footerView);
                        }
                    }
                    // Stored even when the page is empty, so the next request uses whatever cursor
                    // the server returned last.
                    nextCursor = data.getCode();
                    adapter.setContacts(allContacts);
                    // The empty hint depends on the total loaded so far, not on the last page, so
                    // it shows only when nothing has been loaded at all.
                    if (ValidationUtils.isEmpty(allContacts)) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            // Runs for every message code, not only 1, so a result that is not a page still hides
            // the spinner and clears loadingMore, letting the next scroll try again.
            loadingView.hide();
            loadingMore = false;

        }

    };
    private boolean loadingMore = false;
    private static final int NO_ID = -1;
    private static final int INVALID_ID = -2;
    private LinearLayout officialAccountLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followers);
        // getExtras() must be non-null; a missing "uid" key yields 0.
        uid = getIntent().getExtras().getInt("uid");
        addressBook = AppApplication.getInstance(getApplication()).getAddressBookDoc();
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        listView = (ListView) findViewById(R.id.lv_friendlist);
        backBtn = (TextView) findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
            }
        });
        listView.setVerticalScrollBarEnabled(false);
        // Any touch on the list hides the soft keyboard; returning false lets the list still
        // handle scrolling and item taps.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v.getWindowToken());
                return false;
            }
        });
        // Must run before the header lookups below, because it inflates headerRow and sets
        // searchEdit and searchCancelBtn.
        initSearchHeader();
        officialAccountLayout = (LinearLayout) headerRow
                .findViewById(R.id.ll_offical_account);
        officialAccountLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ToastUtils.showToast(FollowersActivity.this, "公众号");
            }
        });
        searchEdit.clearFocus();
        searchCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the search state, then posts the list reset; both messages run after this
                // click returns, in the order sent.
                Message m2 = searchHandler.obtainMessage();
                m2.what = MSG_SECOND;
                searchHandler.sendMessage(m2);
                Message m = mainHandler.obtainMessage();
                m.what = MSG_THIRD;
                mainHandler.sendMessage(m);
                hideSearchKeyboard();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // 编辑框的内容发生改变后在进入到这个函数进行搜索的逻辑处理。
            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                // An empty box ends the search, restoring the full list and footer through the
                // MSG_THIRD messages.
                if ("".equals(searchEdit.getText().toString())) {
                    Message m2 = searchHandler.obtainMessage();
                    m2.what = MSG_THIRD;
                    searchHandler.sendMessage(m2);
                    Message m = mainHandler.obtainMessage();
                    m.what = MSG_THIRD;
                    mainHandler.sendMessage(m);
                    hideSearchKeyboard();
                } else {
                    Message m2 = searchHandler.obtainMessage();
                    m2.what = MSG_FIRST;
                    searchHandler.sendMessage(m2);
                    // Filtering runs synchronously before MSG_FIRST is posted, so filteredContacts
                    // is complete when mainHandler hands it to the adapter.
                    filterContacts(keyword);
                    Message m = mainHandler.obtainMessage();
                    m.what = MSG_FIRST;
                    mainHandler.sendMessage(m);
                }

                // Reported on every text change, including the clear that ends a search; start and
                // end times are both the current time with a zero duration.
                LogObj.LogDetail detail = new LogObj.LogDetail();
                detail.setActid(73);
                detail.setTtm(0L);
                detail.setEtm(System.currentTimeMillis());
                detail.setStartTime(System.currentTimeMillis());
                detail.setUid(addressBook.getCurrentUid());
                detail.setType(1);
                LogReporter.report(FollowersActivity.this, detail);
            }
        });

        // The header row with the search box and the official-account entry scrolls with the list
        // as its first row.
        listView.addHeaderView(headerRow);

        guideATextView = (TextView) findViewById(R.id.guide_a_textview);
        guideBTextView = (TextView) findViewById(R.id.guide_b_textview);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        guideATextView.setText(R.string.followers_empty_hint1);
        guideBTextView.setText(R.string.contacts_empty_hint2);
        guideBTextView.setVisibility(View.GONE);
        LocationPoint location = LocationDbService.getInstance(
                AppApplication.getInstance(getApplicationContext()))
                .getGpsLocation();
        // Starts empty; rows appear when friendListHandler or mainHandler supplies contacts.
        adapter = new ContactListAdapter(this, new ArrayList<Contact>(), location);
        listView.setAdapter(adapter);
        initFooter();
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnScrollListener(new ScrollListener());
        loadingView = new LoadingIndicator(this);
        loadingView.show();
        // First page request with a null cursor; loadingMore stays false here, so a scroll to the
        // end before this page arrives can start a second request with the same cursor.
        friendListTask = new FetchByIntStringTask(uid, nextCursor, pageSize, friendListHandler);
        friendListTask.start();
        addressBook.resumeServices();
    }

    private void initSearchHeader() {
        headerRow = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.friend_headrow, null);
        searchEdit = (EditText) headerRow.findViewById(R.id.autocomplete_edit);
        Drawable d = getResources().getDrawable(R.drawable.magnifier);
        // Bounds must be set, or the ImageSpan draws the drawable with zero size.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        String searchFriend = getResources().getString(R.string.search_friend);
        // The hint is the search text preceded by a three-character prefix whose middle character
        // the span below replaces with the magnifier.
        SpannableString ss = new SpannableString(" 1 " + searchFriend);
        ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
        // Span covers index 1 up to " 1 ".length() - 1 = 2, i.e. only the middle character of the
        // prefix, leaving a space on each side of the icon.
        ss.setSpan(span, 1, " 1 ".length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        searchEdit.setHint(ss);
        searchCancelBtn = (TextView) headerRow.findViewById(R.id.search_cancel_btn);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (trackingEnabled)
            reportPageLeave();
    }

    /**
     * Sends the time between the last onResume and now as the visit duration; nothing is sent when
     * addressBook was never set.
     */
    public void reportPageLeave() {
        if (addressBook != null) {
            long cur = System.currentTimeMillis();
            LogObj.LogDetail detail = new LogObj.LogDetail();
            detail.setActid(72);
            detail.setTtm(cur - pageStartTime);
            detail.setEtm(cur);
            detail.setStartTime(pageStartTime);
            detail.setUid(addressBook.getCurrentUid());
            detail.setType(1);
            LogReporter.report(this, detail);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Position 0 is the header row, so this scrolls to the search box, but only once at least one
     * contact is loaded.
     */
    public void scrollToTop() {
        if (allContacts != null) {
            if (allContacts.size() > 0)
                listView.setSelection(0);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Matches a contact when its final name contains the key, ignoring case, e.g. key "an" matches
     * "Anna" and "Jordan"; contacts with utp 3 or without a final name are never included.
     */
    public void filterContacts(String key) {
        key = key.toLowerCase();
        // For an empty key the previous filteredContacts is left as is; afterTextChanged only
        // calls this with non-empty text.
        if (key != null && !"".equals(key)) {
            filteredContacts.clear();
            for (int i = 0; i < allContacts.size(); i++) {
                Contact c = allContacts.get(i);
                if (c != null && c.getFinalName() != null && c.getUtp() != 3) {
                    String s = c.getFinalName().toLowerCase();
                    if (s != null && s.indexOf(key) != -1) {
                        filteredContacts.add(c);
                    }
                }
            }
        }
    }

    /**
     * Example with pageSize 30: 30 or more loaded contacts bring the footer back for further
     * pages, fewer remove it; the footer count check prevents adding it twice.
     */
    private void updateFooter() {
        if (!ListUtils.isEmpty(allContacts)
                && allContacts.size() >= pageSize) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
        } else {
            listView.removeFooterView(footerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the visit timer that reportPageLeave measures against.
        pageStartTime = System.currentTimeMillis();
        LogObj.LogDetail detail = new LogObj.LogDetail();
        detail.setUid(addressBook.getCurrentUid());
        detail.setActid(18);
        detail.setType(1);
        LogReporter.report(this, detail);
    }

    private void hideSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * A null token means the view is not attached to a window, so there is nothing to hide.
     */
    private void hideKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The footer view is inflated once and reused, since mainHandler and friendListHandler
     * repeatedly remove and re-add it.
     */
    private void initFooter() {
        if (footerView == null) {
            footerView = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.ic_public_listview_more, null);
        }
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        moreBtn = (Button) footerView.findViewById(R.id.bt_more);
        moreBtn.setText(getString(R.string.tryAgain));
        moreLoadLayout = (LinearLayout) footerView.findViewById(R.id.ll_load);
        // The footer starts with both the retry button and the loading row hidden until a scroll
        // or touch decides which one to show.
        moreLoadLayout.setVisibility(View.GONE);
        moreBtn.setVisibility(View.GONE);
        moreBtn.setOnTouchListener(new MoreTouchListener(footerView));

    }

    /**
     * With no network the footer shows the retry button and hides the loading row; otherwise it
     * shows the loading row and asks for the next page.
     */
    private void updateMoreButton(Button moreBtn, LinearLayout moreLayout) {
        boolean networkEnabled = NetworkUtils.checkNetworkOrToast(this);
        if (!networkEnabled) {
            moreBtn.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
            moreBtn.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.INVISIBLE);
        } else {
            moreLayout.setVisibility(View.VISIBLE);
            moreBtn.setVisibility(View.GONE);
            loadMoreIfIdle();
        }
    }

    /**
     * Skips the request while a page is in flight or a search is active; loadingMore is cleared
     * again by friendListHandler.
     */
    private void loadMoreIfIdle() {
        if (!loadingMore && !searching) {
            friendListTask = new FetchByIntStringTask(uid, nextCursor, pageSize,
                    friendListHandler);
            friendListTask.start();
            loadingMore = true;
        }

    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The count includes the header and footer rows, so this fires when the last
                    // row, the footer when present, is on screen after scrolling stops.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        updateMoreButton(moreBtn, moreLoadLayout);
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // allow you to know if the user is actually still
                    // physically interacting
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    /**
     * Handles the footer's retry button by hand: pressing changes its background and releasing
     * starts a load attempt.
     */
    private class MoreTouchListener implements View.OnTouchListener {
        private LinearLayout layout;

        public MoreTouchListener(LinearLayout moreLayout) {
            layout = moreLayout;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moreBtn.setBackgroundResource(R.drawable.sp_focus_list);
                    break;
                // On release the loading row is shown at once; updateMoreButton switches back to
                // the retry button if the network is still down.
                case MotionEvent.ACTION_UP:
                    moreBtn.setVisibility(View.INVISIBLE);
                    moreLoadLayout.setVisibility(View.VISIBLE);
                    updateMoreButton(moreBtn, moreLoadLayout);
                    break;
                // A cancelled gesture restores the retry button without making a request.
                case MotionEvent.ACTION_CANCEL:
                    moreBtn.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
                    moreBtn.setVisibility(View.VISIBLE);
                    moreLoadLayout.setVisibility(View.INVISIBLE);

                    break;
            }
            // Consuming every event means no click listener on the button would ever run.
            return true;
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Saved before opening the contact so mainHandler can scroll back to it later.
            firstVisiblePosition = listView.getFirstVisiblePosition();
            // Read through the list's own adapter so the position accounts for the header row;
            // taps on the header or footer give null and are ignored.
            Contact friend = (Contact) parent.getAdapter().getItem(position);
            if (friend != null) {
                new ContactOpener(FollowersActivity.this, friend.getUid(), "",
                        friend.getHeadPic(), friend.getGender()).openContactPage();
            }
        }
    }

    // 重写回退键处理
    @Override
    public void onBackPressed() {
        // Ends the activity with the same slide-out animation as the back button in the title bar.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
    }
}
