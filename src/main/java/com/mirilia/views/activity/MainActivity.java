/*
 * Serves as the app's home screen behind a bottom tab bar, but only once a stored account and its
 * address book are available; otherwise it hands over to the guide screen. onCreate sets up the
 * payment and promotion managers and starts the account's services. It then wires the tab buttons,
 * reattaches tab fragments restored by tag, registers a broadcast receiver and EventBus, shows
 * Home and acts on the launch intent. Tabs are created the first time they are shown and
 * afterwards only hidden, so each keeps its state. The Messages badge is recounted on resume and
 * on each unread-related broadcast.
 */
package com.mirilia.views.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.karics.library.zxing.android.CaptureActivity;
import com.mirilia.account.CardManager;
import com.mirilia.account.CustomerMovementManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.holder.IdNameSlot;
import com.mirilia.holder.IdNameValue;
import com.mirilia.model.shop.MyNewCoupons;
import com.mirilia.provider.MessageDbService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerFragmentActivity;
import com.mirilia.views.activity.feed.FriendsFeedActivity;
import com.mirilia.views.activity.login.GuideActivity;
import com.mirilia.views.activity.login.LoginInitializer;
import com.mirilia.views.activity.message.MessageDetailActivity;
import com.mirilia.views.activity.order.food.OrderFoodMainActivity;
import com.mirilia.views.activity.shop.VerifyScanedCodeActivity;
import com.mirilia.views.fragments.DiscoverFragment;
import com.mirilia.views.fragments.home.HomeFragment;
import com.mirilia.views.fragments.home.MeFragment;
import com.mirilia.views.fragments.home.MessageFragment;
import com.mirilia.views.fragments.home.OrderListFragment;
import com.mirilia.views.fragments.home.RestaurantFragment;
import com.mirilia.views.fragments.home.ShopCartFragment;
import com.mirilia.views.fragments.home.WealthHomeFragment;
import com.mirilia.webservice.shop.CouponOrderApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The program's main screen: the home tabs (and the hot and nearby posts of Discover) behind a bottom tab bar. Without a stored account it
 * hands over to the login chooser. It opens what notifications ask for (feed notices, a chat, the
 * messages) and keeps the unread count on the Messages tab.
 */
public class MainActivity extends MangerFragmentActivity implements View.OnClickListener, RequestCallback {

    /**
     * Each TAB_ constant is an index into both TAB_IDS and tabs, and createTab maps it to a
     * fragment, so the three must keep the same order.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_RESTAURANT = 1;
    public static final int TAB_CART = 2;
    public static final int TAB_MESSAGE = 3;
    public static final int TAB_ORDER = 4;
    public static final int TAB_WEALTH = 5;
    public static final int TAB_ME = 6;
    public static final int TAB_DISCOVER = 7;

    /**
     * Bottom-bar button ids, indexed by TAB_ constant; their count also sizes the tabs array.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_restaurant, R.id.main_tab_cart,
            R.id.main_tab_message, R.id.main_tab_order, R.id.main_tab_wealth, R.id.main_tab_me, R.id.main_tab_discover};

    /**
     * Filled lazily by showTab, or in onCreate from fragments the fragment manager restored under
     * the tag "tab" plus index.
     */
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    /**
     * Starts at -1, so the first tap on any tab shows it rather than scrolling it.
     */
    private int currentTab = -1;
    /**
     * Set only after onCreate passes the account check, so onDestroy treats a non-null value as
     * proof that the receiver and EventBus were registered.
     */
    private TextView unreadBadge;
    private View loadingView;

    /** Unread chat messages in the user's message store */
    public static int getUnreadCount(int uid, Application app) {
        return MessageDbService.getInstance(uid, app).getUnreadCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves the views, receiver and EventBus unset; onDestroy
        // relies on this to skip unregistering.
        if (!hasAccount()) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // the user's cards, wallets and debit cards, which the payment screens read from CardManager
        String uid = String.valueOf(AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid());
        CardManager.getInstance().setUserId(uid);
        CardManager.getInstance().init(this, uid);
        CardManager.getInstance().pullCreditCards();
        // the promotions and membership offers that the checkout screens ask for
        CustomerMovementManager.getInstance().init(this);
        // the account's notices and chat run in the background from the start (the feed reads their sync times)
        AppApplication.getInstance(this).getAddressBookDoc().startServices();
        // Every bar button routes to onClick, which finds its index in TAB_IDS.
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        unreadBadge = (TextView) findViewById(R.id.main_tab_message_badge);
        loadingView = findViewById(R.id.main_loading);
        // After a restore, the fragment manager already holds the tabs under these tags; reusing
        // them keeps showTab from adding a second copy on top.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        // In the receiver, maintabclose finishes this screen and ACTION_INTENT_UPDATE refreshes
        // the Me tab; every other action here recounts the badge and reloads messages.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.maintabclose");
        filter.addAction("android.intent.action.noticecount");
        filter.addAction("android.intent.action.friendapply");
        filter.addAction("android.intent.action.friend_offline_message");
        filter.addAction("android.intent.action.message");
        filter.addAction("com.mirilia.unreaderfeed");
        filter.addAction(AppApplication.ACTION_INTENT_UNREADER_MESSAGE);
        filter.addAction(AppApplication.ACTION_INTENT_UPDATE_UNREAD);
        filter.addAction(AppApplication.ACTION_INTENT_UPDATE);
        registerReceiver(receiver, filter);
        EventBus.getDefault().register(this);
        // Home is shown before the intent is handled, so an intent that asks for Messages or Me
        // replaces it.
        showTab(TAB_HOME);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent so later getIntent calls see the newest one.
        setIntent(intent);
        // Runs the same check as onCreate; without an account, the notification's intent is not
        // acted on.
        if (!hasAccount()) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            return;
        }
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when onNewIntent has just handed over to the guide and finished.
        if (!isFinishing()) {
            updateUnreadBadge();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a code read by the home tab's scanner goes to the screen for scanned codes
        if (requestCode == CaptureActivity.REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null) {
            VerifyScanedCodeActivity.start(this, data.getStringExtra(CaptureActivity.EXTRA_CODE));
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws for a receiver that was never registered, which is what
        // happens when onCreate returned early.
        if (unreadBadge != null) {
            unregisterReceiver(receiver);
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** A stored account whose address book is loaded (loaded here when the splash did not run) */
    private boolean hasAccount() {
        if (AppUtils.loadAccount(this) == null) {
            return false;
        }
        AppApplication app = AppApplication.getInstance(this);
        // The address book is loaded only when it is missing, and initAddressBook's result then
        // decides.
        return app.getAddressBookDoc() != null || new LoginInitializer(this).initAddressBook(true, false);
    }

    /**
     * Of the RequestCallback methods, only onSuccesful acts; start and failures of the coupon
     * request are ignored.
     */
    @Override
    public void onStart(int what) {
    }

    /** The new-user event's reply: its coupons, when it gave any, in the rewards dialog */
    @Override
    public void onSuccesful(int what, final ResponseData<?> responseData) {
        // The reply is cast to MyNewCoupons without checking what.
        final MyNewCoupons coupons = (MyNewCoupons) responseData.getData();
        if (coupons.getCouponList() != null && !coupons.getCouponList().isEmpty()) {
            // The dialog is started on the UI thread, whichever thread delivers the reply.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, PfNewUserRewardsDailogActivity.class).putExtra("MyNewCoupons", coupons));
                }
            });
        }
    }

    @Override
    public void onNetErro(int what) {
    }

    @Override
    public void onDataParseErro(int what) {
    }

    private void handleIntent(Intent intent) {
        // Reset to 0 right away, so a later intent for this screen does not repeat the Me tab and
        // the coupon request.
        if (AppApplication.REGISTER_FLAG == 1) {
            // a new account: its profile is on the Me tab
            AppApplication.REGISTER_FLAG = 0;
            showTab(TAB_ME);
            // and the new-user rewards, shown when the event gives the account coupons
            new CouponOrderApi(this).loadNewCoupons(AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid(), 0);
        }
        // Checked on every handled intent; nothing here clears the preference.
        if (!TextUtils.isEmpty(SharedPrefs.getString2(this, "foodTable"))) {
            // the app was opened by a table's QR link (mirilia://order): the table's menu
            startActivity(new Intent(this, OrderFoodMainActivity.class));
        }
        // The register and table steps above run even when there are no extras.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // The flags are tried in order and only the first that is true acts; an intent carrying
        // both noticetype and message_notification opens only the feed.
        if (extras.getBoolean("noticetype")) {
            // feed notices: the friends' feed screen opens the notice's feed, comment or post screen
            Intent feedIntent = new Intent(this, FriendsFeedActivity.class);
            feedIntent.putExtras(extras);
            startActivity(feedIntent);
        } else if (extras.getBoolean("message_notification")) {
            showTab(TAB_MESSAGE);
            // A single-chat notice also opens that chat over the Messages tab.
            if (extras.getBoolean("single")) {
                Intent chat = new Intent(this, MessageDetailActivity.class);
                chat.putExtra("uid", extras.getString("uid"));
                chat.putExtra("name", extras.getString("name"));
                chat.putExtra("headpic", extras.getString("headpic"));
                startActivity(chat);
            }
        } else if (extras.getBoolean("following_notification")) {
            showTab(TAB_MESSAGE);
        }
        // Dropping the extras keeps the same intent, read again through getIntent, from opening
        // the notice a second time.
        intent.replaceExtras((Bundle) null);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab already shown calls scrollToTop instead of showTab.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                if (i == currentTab) {
                    scrollToTop(i);
                } else {
                    showTab(i);
                }
            }
        }
    }

    /**
     * A tab is added under its tag on first show, and the others are hidden rather than removed,
     * so their views and loaded data survive switching.
     */
    public void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
            ft.add(R.id.main_tab_content, tabs[index], "tab" + index);
        }
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null) {
                if (i == index) {
                    ft.show(tabs[i]);
                } else {
                    ft.hide(tabs[i]);
                }
            }
            // The selected state is set on all buttons, including those whose tab has not been
            // created yet.
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        // Committing synchronously lets the visibility loop below see the newly added fragment;
        // allowing state loss lets this run after the state was saved.
        ft.commitNowAllowingStateLoss();
        // as a pager tells its pages: the tabs read their views when they become visible
        for (int i = 0; i < tabs.length; i++) {
            // The shown tab gets a visible hint only once it has a view; for example, during
            // onCreate the new Home tab may have none yet and is skipped, while every other
            // created tab is told it is hidden.
            if (tabs[i] != null && (i != index || tabs[i].getView() != null)) {
                tabs[i].setUserVisibleHint(i == index);
            }
        }
        // Recorded last, so onClick compares taps against the tab that is now visible.
        currentTab = index;
    }

    /**
     * Any index not listed, including TAB_HOME, gives a HomeFragment; the wealth page is handed
     * this activity.
     */
    private Fragment createTab(int index) {
        switch (index) {
            case TAB_RESTAURANT:
                return new RestaurantFragment();
            case TAB_CART:
                return new ShopCartFragment();
            case TAB_MESSAGE:
                return new MessageFragment();
            case TAB_ORDER:
                return new OrderListFragment();
            case TAB_WEALTH:
                WealthHomeFragment wealth = new WealthHomeFragment();
                wealth.setActivity(this);
                return wealth;
            case TAB_ME:
                return new MeFragment();
            case TAB_DISCOVER:
                return new DiscoverFragment();
            default:
                return new HomeFragment();
        }
    }

    /**
     * The casts follow createTab's mapping, and the tab exists because currentTab is only set
     * after showTab created it; Restaurant, Cart, Order and Wealth do nothing on a second tap.
     */
    private void scrollToTop(int index) {
        if (index == TAB_HOME) {
            ((HomeFragment) tabs[index]).scrollToTop();
        } else if (index == TAB_ME) {
            ((MeFragment) tabs[index]).scrollToTop();
        } else if (index == TAB_DISCOVER) {
            ((DiscoverFragment) tabs[index]).refreshTab();
        } else if (index == TAB_MESSAGE) {
            ((MessageFragment) tabs[index]).scrollToFirstUnread();
        }
    }

    private void updateUnreadBadge() {
        AppApplication app = AppApplication.getInstance(this);
        // With no address book loaded, the count is 0.
        int count = app.getAddressBookDoc() == null ? 0 : getUnreadCount(app.getAddressBookDoc().getCurrentUid(), app);
        unreadBadge.setText(String.valueOf(count));
        // The text is set even when the count is 0, but then the badge is gone.
        unreadBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch the views
     * and fragments.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.maintabclose".equals(action)) {
                finish();
            } else if (AppApplication.ACTION_INTENT_UPDATE.equals(action)) {
                // A Me tab not created yet needs no refresh; it loads fresh when first shown.
                if (tabs[TAB_ME] != null) {
                    ((MeFragment) tabs[TAB_ME]).refreshProfile();
                }
            } else {
                updateUnreadBadge();
                if (tabs[TAB_MESSAGE] != null) {
                    ((MessageFragment) tabs[TAB_MESSAGE]).loadMessages();
                }
            }
        }
    };

    /** A tab's request started (0) or ended (1) */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoading(IdNameSlot event) {
        // An id of 0 shows the loading view, and any other id hides it.
        loadingView.setVisibility(event.getId() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Someone signed in from a screen that asked for it */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedIn(IdNameValue event) {
        // Only a Me tab that already exists needs refreshing after a sign-in.
        if (tabs[TAB_ME] != null) {
            ((MeFragment) tabs[TAB_ME]).refreshAfterLogin();
        }
    }
}
