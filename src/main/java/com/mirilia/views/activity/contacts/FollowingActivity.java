/*
 * Shows a paged, searchable list of contacts fetched for the user id in the "uid" extra, and lets
 * the signed-in user remove entries from their own list. onCreate builds the list with a search
 * header and a load-more footer, then starts the first FetchByIntStringAltTask; its replies reach
 * loadHandler, which appends to contacts and stores pageCursor for the next request. Typing in the
 * header filters contacts into searchResults. searchHandler sets searchMode and the header
 * controls, and listHandler swaps the adapter between the two lists, so callers post to
 * searchHandler first. Deletions go through CheckIdsTask and DeleteFriendHandler, which update the
 * address book, the local database and both lists before asking listHandler to redraw. Screen
 * visits, searches, deletions and time on screen are reported through LogReporter.
 */
package com.mirilia.views.activity.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.jsonentity.ContactPageData;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.base.BaseImageLoadFragmentActivity;
import com.mirilia.views.activity.message.MessageDetailActivity;
import com.mirilia.views.adapters.contacts.ContactListAdapter;
import com.mirilia.views.adapters.emoticons.ActionListAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.CheckIdsTask;
import com.mirilia.webservice.task.FetchByIntStringAltTask;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class FollowingActivity extends BaseImageLoadFragmentActivity {
    /**
     * Message codes shared by two handlers: searchHandler handles 1, 2 and 3, and listHandler
     * handles 1, 3 and 4. Each handler ignores codes it does not list, so the same code can be
     * posted to both.
     */
    private static final int MSG_SHOW_SEARCH = 1;
    private static final int MSG_HIDE_SEARCH = 2;
    private static final int MSG_CLEAR_SEARCH = 3;
    private static final int MSG_RELOAD = 4;
    /**
     * Matches both the index of the first row in the long-press dialog and the menu item id
     * checked in onContextItemSelected.
     */
    private static final int ACTION_DELETE = 0;
    protected TextView titleText;
    protected Bundle savedArgs;
    protected TextView backButton;
    protected TextView secondaryTitle;
    protected ListView contactsList;
    protected EditText searchEdit;
    protected TextView searchCancelButton;
    protected AddressBookDoc addressBook;

    private final static int STATE_NONE = -1;
    private final static int STATE_ERROR = -2;
    private int selectedPosition;
    private ContactListAdapter contactsAdapter;
    private ImageView addFriendButton;

    /** 是否展示搜索结果的搜索状态 */
    private boolean searchMode = false;
    private LoadingIndicator loadingDialog;
    private FetchByIntStringAltTask contactsTask;
    private Button retryButton;
    private LinearLayout loadingLayout;
    /** 加载更多布局 */
    private LinearLayout footerLayout;
    /** 保存滚动条位置 */
    private int savedScrollPosition = 0;
    /** 保存搜索关键字 */
    private String searchKeyword = "";
    /** 好友列表头部 */
    private LinearLayout headerRow;
    /** 公众号布局 */
    private LinearLayout officialAccountLayout;
    /** 上次请求获得的联系人数据的游标 */
    private String pageCursor;
    /** 记录进入页面时系统的时间戳 */
    public long resumeTime = 0;
    /** 分页大小 */
    private final int pageSize = 30;

    /** 好友列表中的联系人 */
    private CopyOnWriteArrayList<Contact> contacts = new CopyOnWriteArrayList<Contact>();

    /** 搜索结果联系人列表 */
    private CopyOnWriteArrayList<Contact> searchResults = new CopyOnWriteArrayList<Contact>();
    /**
     * The user whose contacts are fetched; comparing it with addressBook.getCurrentUid() decides
     * whether long-press deletion is offered.
     */
    private int userId;
    /**
     * Read from the "toMessage" extra; when true, tapping a row opens a message screen instead of
     * the contact page, and no long-press deletion is installed.
     */
    private boolean fromMessage = false;
    /** 好友列表为空时的文字提示（引导） */
    private TextView emptyHintText1;
    private TextView emptyHintText2;
    private LinearLayout emptyLayout;

    /**
     * 页面切换时是否上报浏览时长
     */
    public boolean shouldLogBrowse = false;


    /**
     * Rebuilds the adapter from either searchResults or contacts, passing the stored GPS location
     * read afresh on every message. After any code, including unknown ones, it restores
     * savedScrollPosition.
     */
    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LocationPoint userLoc = LocationDbService.getInstance(AppApplication.getInstance(getApplicationContext())).getGpsLocation();

            super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SHOW_SEARCH:
                        // Search results replace the list, and the footer and the load-more scroll
                        // listener are removed, so reaching the bottom of a filtered list requests
                        // no page.
                        contactsAdapter.setContactsWithMode(searchResults, true, userLoc);
                        if (footerLayout != null) {
                            contactsList.removeFooterView(footerLayout);
                        }
                        contactsList.setOnScrollListener(null);
                        break;
                    case MSG_CLEAR_SEARCH:
                        // Leaving search restores the full list. updateFooterVisibility relies on
                        // searchHandler having already reset searchMode. That holds because both
                        // handlers are created on the main thread, share its looper, and callers
                        // post to searchHandler first.
                        searchResults.clear();
                        contactsAdapter.setContactsWithMode(contacts, false, userLoc);
                        updateFooterVisibility();
                        contactsList.setOnScrollListener(new ScrollLoadListener());
                        break;
                    case MSG_RELOAD:
                        contactsAdapter.setContactsWithMode(contacts, false, userLoc);

                        // Only the reload path toggles the empty hint; the search paths leave it
                        // as it was.
                        if (ValidationUtils.isEmpty(contacts)) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                // Returns to the row saved by ContactItemClickListener; it stays 0 until a row has
                // been tapped.
                contactsList.setSelection(savedScrollPosition);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.following);
        // getExtras() must be non-null, because "uid" is read without a check; a missing key
        // yields 0.
        userId = getIntent().getExtras().getInt("uid");
        addressBook = AppApplication.getInstance(getApplication()).getAddressBookDoc();
        contactsList = (ListView) findViewById(R.id.firendslist);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        backButton = (TextView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_not_move , R.anim.push_right_out);
            }
        });
        addFriendButton = (ImageView) findViewById(R.id.contacts_add);
        addFriendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FollowingActivity.this, PrecisionFindActivity.class);
                startActivity(intent);

            }
        });

        // 图片载入类设置
        contactsList.setVerticalScrollBarEnabled(false);
        // A ListView holds a single scroll listener, so this image-pausing listener is in effect
        // only until ScrollLoadListener is set later in onCreate.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
                false, true);
        contactsList.setOnScrollListener(listener);

        // Returning false hides the keyboard without consuming the touch, so scrolling and row
        // clicks still work.
        contactsList.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput(v.getWindowToken());
                return false;
            }
        });

        // Must run before headerRow is read just below, since it inflates the header and finds
        // searchEdit and searchCancelButton.
        initSearchHeader();

        officialAccountLayout = (LinearLayout) headerRow.findViewById(R.id.ll_offical_account);
        officialAccountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ToastUtils.showToast(FollowingActivity.this, "公众号");
            }

        });

        searchEdit.clearFocus();
        searchCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // MSG_HIDE_SEARCH calls setText(""), which re-enters the TextWatcher below and
                // queues its own clear messages too. MSG_CLEAR_SEARCH then brings back the full
                // list.
                Message msg = searchHandler.obtainMessage();
                msg.what = MSG_HIDE_SEARCH;
                searchHandler.sendMessage(msg);
                msg = listHandler.obtainMessage();
                msg.what = MSG_CLEAR_SEARCH;
                listHandler.sendMessage(msg);
                hideSoftInput(v.getWindowToken());
            }
        });


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text leaves search. Any other text is filtered synchronously, so
                // searchResults is complete before listHandler processes MSG_SHOW_SEARCH.
                searchKeyword = s.toString();
                if ("".equals(searchEdit.getText().toString())) {
                    Message msg = searchHandler.obtainMessage();
                    msg.what = MSG_CLEAR_SEARCH;
                    searchHandler.sendMessage(msg);
                    msg = listHandler.obtainMessage();
                    msg.what = MSG_CLEAR_SEARCH;
                    listHandler.sendMessage(msg);

                    hideKeyboard();
                } else {
                    Message msg = searchHandler.obtainMessage();
                    msg.what = MSG_SHOW_SEARCH;
                    searchHandler.sendMessage(msg);
                    filterContacts(searchKeyword);
                    msg = listHandler.obtainMessage();
                    msg.what = MSG_SHOW_SEARCH;
                    listHandler.sendMessage(msg);
                }
                // Every text change, including clearing the field, reports action 73 with zero
                // duration.
                final LogObj.LogDetail log= new LogObj.LogDetail();
                log.setActid(73);
                log.setTtm(0L);
                log.setEtm(System.currentTimeMillis());//不统计有效点击的情况下，结束时间与开始时间设为一样
                log.setStartTime(System.currentTimeMillis());//记录点击时的时间戳
                log.setUid(addressBook.getCurrentUid());//发起搜索好友的用户
                log.setType(1);
                LogReporter.report(FollowingActivity.this, log);
            }
        });

        // The header is added before setAdapter, so it occupies list position 0 and every contact
        // row is shifted by one in the positions the listeners receive.
        contactsList.addHeaderView(headerRow);

        emptyHintText1 = (TextView) findViewById(R.id.guide_a_textview);
        emptyHintText2 = (TextView) findViewById(R.id.guide_b_textview);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyHintText1.setText(R.string.following_empty_hint1);
        emptyHintText2.setText(R.string.contacts_empty_hint2);
        emptyHintText2.setVisibility(View.GONE);
        LocationPoint userLoc = LocationDbService.getInstance(AppApplication.getInstance(getApplicationContext())).getGpsLocation();

        // The adapter starts empty; rows arrive when loadHandler calls setContacts.
        contactsAdapter = new ContactListAdapter(this, new ArrayList<Contact>(), userLoc);
        contactsList.setAdapter(contactsAdapter);

        // Attaches the load-more footer and binds retryButton and loadingLayout, which loadHandler
        // and ScrollLoadListener use later.
        initFooter();

        fromMessage = getIntent().getBooleanExtra("toMessage", false);

        if (fromMessage) {
            titleText.setText(R.string.new_chat);
            contactsList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // getItemAtPosition returns null for the header and footer rows, which were
                    // added without data, so taps on them open no chat.
                    Contact contactItem = (Contact) adapterView.getItemAtPosition(i);
                    if (contactItem != null) {
                        Intent intent = new Intent(FollowingActivity.this, MessageDetailActivity.class);
                        intent.putExtra("uid", String.valueOf(contactItem.getUid()));
                        intent.putExtra("name", contactItem.getFinalName());
                        intent.putExtra("headpic", contactItem.getHeadPic());
                        intent.putExtra("showDistance", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in , R.anim.push_not_move);
                    }
                }
            });
        } else {
            contactsList.setOnItemClickListener(new ContactItemClickListener());
        }

        // 数据加载更多滚动监听
        contactsList.setOnScrollListener(new ScrollLoadListener());
        // 非自己的好友列表禁用长按事件功能
        if (userId == addressBook.getCurrentUid() && !fromMessage) {
            // Installed only on the signed-in user's own list and not in the new-chat mode.
            contactsList.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {
                    // The header-wrapping adapter reports a negative id for header and footer
                    // rows, so long-pressing them shows no dialog.
                    if (id < 0) {
                        return false;
                    }
                    String delTitle = getResources().getString(R.string.del_friend_title);
                    String cancel = getResources().getString(R.string.str_common_cancel);
                    AlertDialog dialog = new AlertDialog.Builder(FollowingActivity.this)
                            .setAdapter(new ActionListAdapter(new String[]{delTitle, cancel}, FollowingActivity.this),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case ACTION_DELETE:
                                                    // id + 1 is read as a list position, offsetting the
                                                    // single header row that precedes the contacts.
                                                    Contact contact = (Contact) contactsList.getAdapter().getItem((int) id + 1);

                                                    // DeleteFriendHandler dismisses this dialog whatever
                                                    // reply it receives.
                                                    AppUtils.showProgressDialog("", FollowingActivity.this.getString(R.string.saveinfo), FollowingActivity.this);
                                                    int[] uids = new int[1];
                                                    uids[0] = contact.getUid();
                                                    // Sends one uid to CheckIdsTask, and the reply goes
                                                    // to DeleteFriendHandler. The handler reads only
                                                    // msg.what, so the contact to remove locally is
                                                    // passed in here.
                                                    CheckIdsTask checkIdsTask =
                                                            new CheckIdsTask(addressBook.getCurrentUid(), uids, new DeleteFriendHandler(contact));
                                                    checkIdsTask.start();

                                                    // Reports action 75 with the removed contact as the
                                                    // target uid and zero duration.
                                                    final LogObj.LogDetail log=new LogObj.LogDetail();
                                                    log.setType(1);
                                                    log.setUid(addressBook.getCurrentUid());//uid
                                                    log.setTuid(contact.getUid());//featureId
                                                    log.setTtm(0L);
                                                    log.setStartTime(System.currentTimeMillis());
                                                    log.setEtm(System.currentTimeMillis());
                                                    log.setActid(75);
                                                    LogReporter.report(FollowingActivity.this, log);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Any row, including cancel, closes the dialog.
                                            dialog.dismiss();
                                        }
                                    }).show();

                    if (dialog.getListView() != null) {
                        dialog.getListView().setSelector(R.drawable.sl_list_selector_bg_even);
                    }
                    return true;
                }
            });
        }
        // A list belonging to another user gets no long-press handler.
        if (userId != addressBook.getCurrentUid()) {
            contactsList.setOnItemLongClickListener(null);
        }

        // loadHandler hides this indicator when the first reply arrives.
        loadingDialog = new LoadingIndicator(this);
        loadingDialog.show();
        // pageCursor is still null for this first request; each reply replaces it with the page's
        // code.
        contactsTask = new FetchByIntStringAltTask(userId, pageCursor, pageSize, loadHandler);
        contactsTask.start();

        addressBook.resumeServices();
    }

    private void initSearchHeader() {
        headerRow = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.friend_headrow, null);
        searchEdit = (EditText) headerRow.findViewById(R.id.autocomplete_edit);
        Drawable picture = getResources().getDrawable(R.drawable.magnifier);
        // ImageSpan sizes the image from the drawable's bounds, so they must be set first; without
        // them it would draw at zero size.
        picture.setBounds(0, 0, picture.getIntrinsicWidth(),
                picture.getIntrinsicHeight());
        // The " 1 " is a placeholder. The span runs from index 1 to " 1 ".length() - 1 = 2,
        // covering only the "1", which is drawn as the magnifier with a space on each side.
        String hint = " 1 " + getResources().getString(R.string.search_friend);
        SpannableString ss = new SpannableString(hint);
        ss.setSpan(new ImageSpan(picture, DynamicDrawableSpan.ALIGN_BASELINE), 1,
                " 1 ".length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        searchEdit.setHint(ss);
        searchCancelButton = (TextView) headerRow
                .findViewById(R.id.search_cancel_btn);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Browse time is reported only while shouldLogBrowse is true; it starts false.
        if(shouldLogBrowse){
            logBrowseDuration();
        }

    }

    /**
     * 页面切换时上报浏览的时长
     */
    public void logBrowseDuration(){
        if(addressBook != null){
            // Despite its name, duration holds the end timestamp, and ttm is the difference from
            // resumeTime. For example, resuming at 1,000 ms and stopping at 6,000 ms reports a ttm
            // of 5,000.
            final long duration = System.currentTimeMillis();
            final LogObj.LogDetail logDetail = new LogObj.LogDetail();
            logDetail.setActid(72);
            logDetail.setTtm(duration - resumeTime);
            logDetail.setEtm(duration);
            logDetail.setStartTime(resumeTime);
            logDetail.setUid(addressBook.getCurrentUid());
            logDetail.setType(1);
            LogReporter.report(FollowingActivity.this, logDetail);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 滚去列表顶部
     */
    public void scrollToTop() {
        // Checks the full list, not searchResults, before jumping to position 0, which is the
        // header row.
        if (contacts != null && contacts.size() > 0) {
            contactsList.setSelection(0);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ACTION_DELETE:
                Contact contact = (Contact) contactsList.getAdapter().getItem(selectedPosition);

                AppUtils.showProgressDialog("", FollowingActivity.this.getString(R.string.saveinfo), FollowingActivity.this);
                int[] uids = new int[1];
                uids[0] = contact.getUid();
                // Same delete request and action 75 report as the long-press dialog.
                CheckIdsTask checkIdsTask = new CheckIdsTask(addressBook.getCurrentUid(), uids, new DeleteFriendHandler(contact));
                checkIdsTask.start();

                final LogObj.LogDetail log=new LogObj.LogDetail();
                log.setType(1);
                log.setUid(addressBook.getCurrentUid());//uid
                log.setTuid(contact.getUid());//featureId
                log.setTtm(0L);
                log.setStartTime(System.currentTimeMillis());
                log.setEtm(System.currentTimeMillis());
                log.setActid(75);
                LogReporter.report(FollowingActivity.this, log);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 过滤联系人
     */
    public void filterContacts(String keyword) {
        // Matching is case-insensitive: the keyword and each final name are lowercased. A contact
        // matches when its name contains the keyword anywhere, so "an" matches "Joanna".
        keyword = keyword.toLowerCase();
        // An empty keyword leaves searchResults untouched. afterTextChanged only calls this with
        // non-empty text, and MSG_CLEAR_SEARCH empties the list instead.
        if (keyword != null && !"".equals(keyword)) {
            searchResults.clear();

            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                // Contacts with utp 3 or without a final name never appear in the results.
                if (contact != null && contact.getFinalName() != null &&  contact.getUtp() != 3) {
                    String username = contact.getFinalName().toLowerCase();
                    if (username != null && username.indexOf(keyword) != -1) {
                        searchResults.add(contact);
                    }
                }
            }
        }
    }

    /**
     * 更新加载更多布局
     */
    private void updateFooterVisibility() {
        LogHelper.logDebug("headFooter", "isSearchMode " + searchMode);
        // The footer shows only outside search and once at least one full page is held: 29
        // contacts hide it, while 30 show it.
        if (!ListUtils.isEmpty(contacts) && contacts.size() >= pageSize && !searchMode) {
            // footerLayout is the only footer this list gets, so a zero count means it is
            // detached, and adding it cannot duplicate it.
            if (contactsList.getFooterViewsCount() == 0) {
                contactsList.addFooterView(footerLayout);
            }
        } else {
            contactsList.removeFooterView(footerLayout);
        }
    }

    public void onTaskComplete(int mark) {
        // Only mark 3 closes the progress dialog; other marks change nothing.
        if (mark == 3) {
            AppUtils.dismissDialog();
            LogHelper.logError("free", " onTaskComplete mark " + mark);
        }
    }

    /**
     * Tracks whether search results are on screen and shows or hides the cancel button; only
     * MSG_HIDE_SEARCH also empties the text field.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_SEARCH:
                    searchMode = true;
                    searchCancelButton.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_SEARCH:
                    searchMode = false;
                    searchEdit.setText("");
                    searchEdit.clearFocus();
                    searchCancelButton.setVisibility(View.GONE);
                    break;
                case MSG_CLEAR_SEARCH:
                    searchMode = false;
                    searchEdit.clearFocus();
                    searchCancelButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts the period logBrowseDuration measures and reports action 18.
        resumeTime = System.currentTimeMillis();
        final LogObj.LogDetail log= new LogObj.LogDetail();
        log.setUid(addressBook.getCurrentUid());
        log.setActid(18);
        log.setType(1);
        LogReporter.report(FollowingActivity.this, log);
    }

    private void hideSoftInput(IBinder token) {
        // A view that is not attached to a window has no token, so the call is skipped then.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS keeps a keyboard that was opened with SHOW_FORCED.
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                searchEdit.getWindowToken(), 0);
    }

    /**
     * 初始化加载更多布局
     */
    private void initFooter() {
        // Inflated once and reused, so removing and re-adding the footer elsewhere keeps the same
        // retryButton and loadingLayout views.
        if (footerLayout == null) {
            //获取加载更多布局
            footerLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.ic_public_listview_more, null);
        }

        if (contactsList.getFooterViewsCount() == 0) {
            //通过listview添加加载更多布局到页面底部
            contactsList.addFooterView(footerLayout);
        }

        // Both start hidden; loadMoreOrShowError and loadHandler switch between them.
        retryButton = (Button) footerLayout.findViewById(R.id.bt_more);
        retryButton.setText(getString(R.string.tryAgain));
        loadingLayout = (LinearLayout) footerLayout.findViewById(R.id.ll_load);
        loadingLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        //设置点击事件
        retryButton.setOnTouchListener(new PressTouchListener(footerLayout));
    }

    /**
     * 手指抬起显示loadinglayout、加载更多
     * 手指按下，切换背景图片
     */
    private class PressTouchListener implements OnTouchListener {
        private LinearLayout footerLayout;

        public PressTouchListener(LinearLayout footerLayout) {
            this.footerLayout = footerLayout;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every event, so the button's own click handling never runs
            // and ACTION_UP alone triggers loading; other actions such as MOVE change nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:

                    // INVISIBLE keeps the button's space in the layout, unlike GONE.
                    retryButton.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadMoreOrShowError( retryButton ,loadingLayout );
                    break;
                case MotionEvent.ACTION_DOWN:
                    retryButton.setBackgroundResource(R.drawable.sp_focus_list);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    retryButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        }
    }

    /**
     * 加载更多页面，或显示重试按钮
     */
    private void loadMoreOrShowError(Button retryButton, LinearLayout loadingLayout) {
        // A true result from NetworkUtils.checkNetworkOrToast restores the retry button and
        // requests nothing. A false result shows the loading row and calls loadMore.
        if (NetworkUtils.checkNetworkOrToast(FollowingActivity.this)) {
            retryButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
            retryButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            loadMore();
        }
    }

    /**
     * what 1 carries a ContactPageData. Any other message only closes the dialog and releases
     * `loadRequested`, so a later scroll can retry.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        ContactPageData contactSearchPage = (ContactPageData) msg.obj;
                        // A non-empty page keeps the footer with its loading row, while an empty
                        // page removes the footer.
                        if (!ValidationUtils.isEmpty(contactSearchPage.getContacts())) {
                            retryButton.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.VISIBLE);
                        } else {
                            contactsList.removeFooterView(footerLayout);
                        }

                        // 有数据再加入进列表
                        if (!ValidationUtils.isEmpty(contactSearchPage.getContacts())) {
                            contacts.addAll(contactSearchPage.getContacts());
                            // 如果联系人数量小于分页大小，即最后一页的数据加载完毕，再将加载更多布局从列表上移除
                            if (contactSearchPage.getContacts().size() < pageSize) {
                                // A short page removes the footer. With pageSize 30, a reply of 12
                                // contacts removes it, while exactly 30 keeps it, and the next
                                // scroll to the bottom asks again.
                                contactsList.removeFooterView(footerLayout);
                            }
                        }

                        // The returned code becomes the cursor for the next request, even when the
                        // page is empty.
                        pageCursor = contactSearchPage.getCode();
                        contactsAdapter.setContacts(contacts);

                        if (ValidationUtils.isEmpty(contacts)) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }

            // Runs for every message, so later pages also call hide on an already hidden
            // indicator, and loadRequested is cleared to allow the next request.
            loadingDialog.hide();
            loadRequested = false;
        }
    };

    /**
     * 加载更多联系人
     */
    private void loadMore() {
        // loadRequested blocks a second request while one is pending, and searchMode blocks paging
        // during a search. The flag is set before any reply can be handled, since loadHandler runs
        // on this same main thread.
        if (!loadRequested &&  !searchMode) {
            contactsTask = new FetchByIntStringAltTask(userId, pageCursor, pageSize, loadHandler);
            contactsTask.start();
            loadRequested = true;
        }
    }

    /**
     * Set by loadMore and cleared by every message loadHandler handles.
     */
    private boolean loadRequested = false;

    /**
     * 联系人列表的滚动监听，滚动到底部时加载更多
     */
    private class ScrollLoadListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            switch (i) {
                case SCROLL_STATE_FLING:
                    break;
                case SCROLL_STATE_IDLE:
                    // getCount includes the header and footer. With one header, 30 contacts and
                    // the footer, the last index is 31, so paging starts only when the footer row
                    // is visible after scrolling stops.
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        loadMoreOrShowError(retryButton, loadingLayout);
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        }
    }

    /**
     * 朋友列表的item点击监听事件
     */
    private class ContactItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Saved so listHandler can return to this row whenever the list is redrawn.
            savedScrollPosition = contactsList.getFirstVisiblePosition();

            // Header and footer rows give null here and open nothing.
            Contact contact = (Contact) parent.getAdapter().getItem(position);

            if (contact != null) {
                // Opens the contact page with an empty name, passing the uid, head picture and
                // gender.
                new ContactOpener(FollowingActivity.this, contact.getUid(), "", contact.getHeadPic(), contact.getGender()).openContactPage();
            }
        }
    }

    /**
     * 删除好友请求结果的处理
     */
    private class DeleteFriendHandler extends Handler {
        /**
         * The contact captured at request time; the reply message carries nothing this handler
         * reads except msg.what.
         */
        private Contact contact;

        /**
         * 传入要删除的人的联系人对象
         */
        public DeleteFriendHandler(Contact contact) {
            this.contact = contact;
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 1 removes the contact locally, and code 0 shows the failure toast; every code,
            // known or not, closes the progress dialog.
            switch (msg.what) {
                case 1:
                    // Removes the contact from the address book, then from both in-memory lists,
                    // then deletes the local database row by uid.
                    addressBook.removeContact(contact, false);
                    if (contacts != null) {
                        contacts.remove(contact);
                    }
                    if (searchResults != null) {
                        searchResults.remove(contact);
                    }

                    ContactDbService dbService = ContactDbService.getInstance(addressBook.getCurrentUid(), AppApplication.getInstance(FollowingActivity.this));
                    dbService.deleteContact(contact.getUid());
                    // Redraws whichever list is on screen: MSG_SHOW_SEARCH reuses the already
                    // pruned searchResults, and MSG_RELOAD uses the full list and updates its
                    // empty hint.
                    if (searchMode) {
                        msg = listHandler.obtainMessage();
                        msg.what = MSG_SHOW_SEARCH;
                        listHandler.sendMessage(msg);
                    } else {
                        msg = listHandler.obtainMessage();
                        msg.what = MSG_RELOAD;
                        listHandler.sendMessage(msg);
                    }
                    break;
                case 0:
                    ToastUtils.showToast(FollowingActivity.this, FollowingActivity.this.getResources().getString(R.string.del_friend_failure));
                    break;
            }

            AppUtils.dismissDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Applies the same exit animation as the title bar's back button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_not_move , R.anim.push_right_out);
    }
}
