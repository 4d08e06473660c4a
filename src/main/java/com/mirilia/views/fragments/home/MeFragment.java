package com.mirilia.views.fragments.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mirilia.account.CardManager;
import com.mirilia.account.UserLevelManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.constant.SharedConstant;
import com.mirilia.holder.IdNameState;
import com.mirilia.holder.IdNameValue;
import com.mirilia.model.MembershipBean;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.menu.PageInfo;
import com.mirilia.model.menu.ValueRange;
import com.mirilia.model.paylater.UserVeryfyInfoBean;
import com.mirilia.model.shop.InvitationEvent;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.pay.ClickToast;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.view.MyGridLayoutManager;
import com.mirilia.views.activity.CustomerServiceActivity;
import com.mirilia.views.activity.FlicoActivity;
import com.mirilia.views.activity.FollowStoreActivity;
import com.mirilia.views.activity.LinkBankAccountActivity;
import com.mirilia.views.activity.LoginCallback;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.activity.SettingActivity;
import com.mirilia.views.activity.WealthActivity;
import com.mirilia.views.activity.contacts.AccountSettingsActivity;
import com.mirilia.views.activity.contacts.FollowersActivity;
import com.mirilia.views.activity.contacts.FollowingActivity;
import com.mirilia.views.activity.feed.FriendCycleFeedsActivity;
import com.mirilia.views.activity.gold.AssetsActivity;
import com.mirilia.views.activity.gold.WalletActivity;
import com.mirilia.views.activity.order.CouponOrderListActivity;
import com.mirilia.views.activity.pay.QRPayActivity;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.pay.credit.CreditCardsActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;
import com.mirilia.views.activity.paylater.PaylaterServiceAddActivity;
import com.mirilia.views.activity.recharge.IPointRechargeActivity;
import com.mirilia.views.activity.recharge.MobileReChargeActivity;
import com.mirilia.views.activity.recharge.PetroReChargeActivity;
import com.mirilia.views.activity.shop.YelpCouponActivity;
import com.mirilia.views.adapters.menu.MenuAdapter;
import com.mirilia.views.common.dialog2.LoadingDialog4;
import com.mirilia.views.common.util.RoundedCornersTransform;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.RoundImageView;
import com.mirilia.views.fragments.BaseFragment;
import com.mirilia.views.web.PayLaterWebViewActivity;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.webservice.shop.InvitationEventRequest;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.FetchByTwoStringsTask;
import com.mirilia.webservice.task2.FetchConfigTask;
import com.mirilia.webservice.task2.LoginTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Me fragment.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, RequestCallback, LoginCallback, MenuAdapter.MenuClickListener {
    /**
     * Request code for the account settings screen; it is passed to the activity's
     * startActivityForResult, so the result is delivered to the hosting activity, not to this
     * fragment.
     */
    public static final int REQUEST_ACCOUNT_SETTINGS = 101;
    /**
     * Request code handed to InvitationEventRequest; onSuccesful compares it with the code it gets
     * back to tell the invitation response apart from other requests.
     */
    private static final int REQUEST_INVITATION_EVENT = 22;
    private static final String TAG = MeFragment.class.getSimpleName();
    /**
     * Message code badgeHandler expects from FetchByTwoStringsTask, with a ValueRange as the
     * message object.
     */
    private static final int MSG_IPOINT_REMIND = 1;
    private static final int MSG_RESERVED_TWO = 2;

    // Actions to resume once the user has logged in
    private static final int PENDING_ACTION_USER_INFO = 1000;
    private static final int PENDING_ACTION_QR = 1001;
    private static final int PENDING_ACTION_WALLET = 1002;
    private static final int PENDING_ACTION_COUPON = 1003;
    private static final int PENDING_ACTION_TRANS = 1004;
    private static final int PENDING_ACTION_QUOTA = 1005;
    private static final int PENDING_ACTION_MY_CARDS = 1006;
    private static final int PENDING_ACTION_IPOINT = 1007;
    private static final int PENDING_ACTION_PAYLATER = 1008;
    private static final int PENDING_ACTION_ELIC = 1009;
    private static final int PENDING_ACTION_DAR = 1010;
    private static final int PENDING_ACTION_WEALTH = 1011;
    private static final int PENDING_ACTION_FICO = 1012;
    private static final int PENDING_ACTION_CONTACT = 1013;
    private static final int PENDING_ACTION_SETTING = 1014;
    private static final int PENDING_ACTION_FOLLOWED_STORES = 1015;

    /**
     * Static, so one value is shared by every instance of this fragment and outlives a recreated
     * fragment. It holds -1 until a gated tap stores a PENDING_ACTION_* code just before
     * startLogin; loginSuccess switches on it.
     */
    private static int pendingLoginAction = -1;

    private LinearLayout followingLayout;
    private LinearLayout followerLayout;
    private ImageView couponNewIcon;
    private LinearLayout payQrLayout;
    private LinearLayout walletLayout;
    private LinearLayout feedsLayout;

    /**
     * Current address book from the application; null means no one is logged in, which is what
     * refreshProfile uses to pick the logged-out layout.
     */
    protected AddressBookDoc addressBookDoc = null;
    /**
     * Starts as an empty Contact and is only ever replaced by a non-null current contact, so null
     * checks on it in this class never see null from the shown assignments.
     */
    private Contact contact = new Contact();
    /**
     * Current user id, 0 while logged out; it is sent to the follower screens, the member and
     * invitation URLs and the iPoint check, and is part of the SharedPrefs keys used there.
     */
    private int uid = 0;
    private RoundImageView profileImage;
    private TextView nameText, uidText;
    private RelativeLayout orderLayout;
    private ImageView invitationImage;
    private NestedScrollView scrollView;

    private ViewGroup rootGroup;
    private Dialog dialog;

    private RecyclerView menuRecyclerView;
    private MenuAdapter menuAdapter;
    private List<PageInfo> menuItems;
    /**
     * Resolved country used to choose the menu layout; onResume sets it to "United States",
     * "China" or whatever the location sources return, and buildMenuItems and onItemClick compare
     * it with "United States".
     */
    String country = null;
    private LoadingDialog4 loadingDialog;
    /**
     * Mirrors the flag last passed to buildMenuItems; onItemClick checks it before opening the
     * recharge items that exist only in the non-US menu with the recharge switch on.
     */
    private boolean rechargeEnabled = false;
    private boolean rechargeSwitchPending = false;
    private ImageView quotaImage;
    private InvitationEventRequest invitationRequest;
    private InvitationEvent invitationEvent;
    private TextView badgeText;

    private View rootView;
    private LinearLayout noLoginLayout;

    private Activity activity;
    private View cardLine1, cardLine2, cardLine3, cardLine4, cardLine5, cardLine6, cardLine7, cardLine8, cardLine9, cardLine10;
    private LinearLayout memberCardLayout, memberApplyLayout;
    private TextView memberCardText;
    /**
     * Text form of the current contact's id, empty while logged out; initViews and
     * refreshAfterLogin append it to the id label.
     */
    private String miriliaId = "";

    private TextView signButton;
    private ImageView settingImage;

    /**
     * Despite the name, used only as a message code: actionHandler dismisses the loading dialog on
     * it, and it is sent with no delay.
     */
    private final int DIALOG_DISMISS_DELAY = 300;
    /**
     * Also a message code (1000), not a delay. Because it is a final field with a constant
     * initialiser, Java accepts it as a case label; actionHandler shows the loading dialog on it,
     * badgeHandler hides the new-coupon icon on it and fetchHandler dismisses couponDialog on it.
     */
    private final int DIALOG_SHOW_DELAY = 1000;

    /**
     * Static switch that tells fetchHandler what to do with a fetched account: true opens the
     * score screen, false runs the PayLater routing. Every caller sets it just before starting
     * FetchConfigTask.
     */
    public static boolean fromFico = false;

    public boolean pendingCheck = false;

    /**
     * The toast-style dialog built by showFicoToast; fetchHandler dismisses whatever dialog this
     * field holds when the delayed message arrives.
     */
    private Dialog couponDialog;

    /**
     * Handler created without a Looper, so it binds to the thread constructing the fragment and
     * runs its messages there, which lets it change views. It returns early when badgeText is
     * still null, so messages that arrive before initViews are dropped.
     */
    private Handler badgeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (badgeText == null) {
                return;
            }
            switch (msg.what) {
                // Result of checkIPointRemind. Position 1 of menuItems is the iPoints entry in
                // both menu layouts built by buildMenuItems, so its total count acts as the
                // red-dot flag: 0 clears it and 1 shows it.
                case MSG_IPOINT_REMIND: {
                    ValueRange count = (ValueRange) msg.obj;
                    if (count.getIPointRemind() == 0) {
                        SharedPrefs.putBoolean(activity, "iPointRemind" + uid, false);
                        if (menuAdapter != null && menuItems != null && menuItems.size() > 0) {
                            menuItems.get(1).setTotalCount(0);
                            menuAdapter.notifyDataSetChanged();
                        }

                    } else {
                        if (menuAdapter != null && menuItems != null && menuItems.size() > 0) {
                            menuItems.get(1).setTotalCount(1);
                            menuAdapter.notifyDataSetChanged();
                        }
                    }


                    // The order count drives the badge text, capped for display: 7 shows "7", 150
                    // shows "99+".
                    int coins = count.getOrderCount();
                    if (coins > 0) {
                        badgeText.setVisibility(View.VISIBLE);
                        badgeText.setText(coins > 99 ? "99+" : ("" + coins));
                        // Measure the badge and make it square
                        int w = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        badgeText.measure(w, h);
                        int width = badgeText.getMeasuredWidth();
                        int height = badgeText.getMeasuredHeight();
                        if (height > width) {
                            width = height;
                        } else {
                            height = width;
                        }
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badgeText.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        badgeText.setLayoutParams(params);
                    } else {
                        badgeText.setVisibility(View.INVISIBLE);
                    }

                    // A positive coupon count shows the new-coupon marker; it is hidden again two
                    // seconds after the coupon screen is opened.
                    if (count.getCouponCount() > 0) {
                        couponNewIcon.setVisibility(View.VISIBLE);
                    } else {
                        couponNewIcon.setVisibility(View.GONE);
                    }

                    break;
                }
                // Posted two seconds after the coupon screen is opened, from onClick or
                // loginSuccess, to clear the new-coupon marker.
                case DIALOG_SHOW_DELAY:
                    couponNewIcon.setVisibility(View.GONE);
                    break;
            }
        }
    };


    /**
     * Last avatar URL given to the image loader; onResume compares it with the contact's current
     * path to decide whether to reload the avatar.
     */
    private String lastHeadPicUrl = "";
    /**
     * Routes the user into the PayLater setup based on the verifyInfo that fetchHandler just
     * filled. Message 100 comes from fetchHandler one second after a fetch or directly from
     * toastClickListener; the two dialog codes show and hide the loading dialog.
     */
    private Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Dismissed here even when the path came from the toast button and the dialog
                    // is not showing.
                    loadingDialog.dismiss();

                    // An account whose is_real value is 0 stops here with a waiting message; every
                    // later branch runs only for a real account.
                    if (verifyInfo.getIsReal() == 0) {
                        ToastUtils.showToast(activity, "Your details are being set up at the moment. Please give it some time.");
                        return;
                    }
                    // The checks go in order: ssn_state 7 goes to the service add screen, 0 to the
                    // PayLater confirmation web page, 1 to bank linking; any other state falls
                    // through to the card checks below.
                    if (verifyInfo.getSsn_state() == 7) {
                        Intent intent = new Intent(activity, PaylaterServiceAddActivity.class);
                        activity.startActivity(intent);
                        overridePushAnimation();
                    } else if (verifyInfo.getSsn_state() == 0) {
                        PayLaterWebViewActivity.startActivity(activity, "https://e.app.example/web_app.php?m=App&a=payLaterConfirm",
                                "Paylater");
                        // Sets a shared PayLater marker with the value "4" before leaving; the
                        // same call is made on the other card paths, so the screens opened next
                        // can read it.
                        CSConstants.setGoToPaylater("4");
                        overridePushAnimation();
                    } else if (verifyInfo.getSsn_state() == 1) {
                        CSConstants.setGoToPaylater("4");
                        Intent intent = new Intent(activity, LinkBankAccountActivity.class);
                        startActivity(intent);
                        overridePushAnimation();

                        if (verifyInfo.getSsn_state() != 1) {
                        }
                    } else if (!verifyInfo.getCreditCardId().equals("0")) {
                        LoginTask mLoginTask = new LoginTask(activity, paylaterHandler, "7", "");
                        mLoginTask.start();
                    } else {
                        // With no card id on the account, saved cards lead to the card list in
                        // PayLater mode; with none, the user adds a first card directly when no
                        // payment password exists, or goes through the password check first when
                        // one does.
                        if (CardManager.getInstance().getCards() != null && CardManager.getInstance().getCards().size() > 0) {
                            CSConstants.setGoToPaylater("4");
                            Intent intent = new Intent(activity, CreditCardsActivity.class);
                            intent.putExtra("paylater", 1);
                            startActivity(intent);
                            overridePushAnimation();
                        } else {
                            if (!CardManager.getInstance().hasPassword()) {
                                CSConstants.setGoToPaylater("4");
                                Intent intent = new Intent(activity, CreditCardAddActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putInt(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD_FIRST);
                                intent.putExtra("add_card_source", "1");
                                intent.putExtra("paylater", 1);
                                intent.putExtras(mBundle);
                                startActivity(intent);
                            } else {
                                CSConstants.setGoToPaylater("4");
                                Intent intent = new Intent(activity, PayPwdCheckActivity.class);
                                intent.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD_PAYLATER);
                                intent.putExtra("add_card_source", "1");
                                intent.putExtra("paylater", 1);
                                startActivity(intent);
                            }
                        }
                    }
                    break;
                case DIALOG_SHOW_DELAY:
                    loadingDialog.show();
                    break;
                case DIALOG_DISMISS_DELAY:
                    loadingDialog.dismiss();
                    break;
            }
        }

        ;
    };

    /**
     * Receives the LoginTask result from the PayLater routing; only message 1 is handled, and it
     * opens the service add screen, so any other code is ignored silently.
     */
    private Handler paylaterHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(activity, PaylaterServiceAddActivity.class);
                    activity.startActivity(intent);
                    overridePushAnimation();
                    break;
            }
        }

        ;
    };


    /**
     * Account and verification data copied from the FetchConfigTask response; actionHandler and
     * the score path read it, and it keeps the last fetched values until the next fetch overwrites
     * them.
     */
    public UserVeryfyInfoBean verifyInfo = new UserVeryfyInfoBean();

    /**
     * Receives FetchConfigTask results: 0 means the fetch failed, 1 carries the response JSON, and
     * DIALOG_SHOW_DELAY is the delayed dismiss for couponDialog.
     */
    private Handler fetchHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On failure the loading dialog shown by the caller is closed here, since no
                // routing message will follow.
                case 0:
                    loadingDialog.dismiss();
                    ToastUtils.showToast(getActivity(), "failed");
                    break;
                case 1:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // Every field is read with optString or optInt, so a missing key gives the
                    // JSON default instead of an exception; the AccountInfo object itself,
                    // however, must be present.
                    JSONObject jsObject = jsonObject.optJSONObject("AccountInfo");
                    verifyInfo.setAccount_name(jsObject.optString("account_name"));
                    verifyInfo.setAccount_state(jsObject.optInt("account_state"));
                    verifyInfo.setAccount_number(jsObject.optString("account_number"));
                    verifyInfo.setBirth(jsObject.optString("birth"));
                    verifyInfo.setFirst_name(jsObject.optString("first_name"));
                    verifyInfo.setLast_name(jsObject.optString("last_name"));
                    verifyInfo.setRouting_number(jsObject.optString("routing_number"));
                    verifyInfo.setSend_time(jsObject.optString("send_time"));
                    verifyInfo.setSsn_number(jsObject.optString("ssn_number"));
                    verifyInfo.setSsn_state(jsObject.optInt("ssn_state"));
                    verifyInfo.setPlaid_state(jsObject.optInt("plaid_state"));
                    verifyInfo.setAccount_type(jsObject.optInt("account_type"));
                    verifyInfo.setPhone(jsObject.optString("phone"));
                    verifyInfo.setAddress(jsObject.optString("address"));
                    verifyInfo.setCity(jsObject.optString("city"));
                    verifyInfo.setApt_addr(jsObject.optString("apt_adr"));
                    verifyInfo.setState(jsObject.optString("state"));
                    verifyInfo.setZip_code(jsObject.optString("zip_codde"));
                    verifyInfo.setMiddle_name(jsObject.optString("middle_name"));
                    verifyInfo.setCreditCardId(jsObject.optString("CreditCardId"));
                    verifyInfo.setFicoScore(jsObject.optInt("FicoScore"));
                    verifyInfo.setFicoDate(jsObject.optString("FicoDate"));
                    verifyInfo.setCustomerId(jsObject.optString("CustomerId"));
                    verifyInfo.setIsReal(jsObject.optInt("is_real"));
                    // The score path closes the loading dialog at once; a score of 0 shows the
                    // toast-style dialog, any other score opens the score screen with the score
                    // and its date.
                    if (fromFico) {
                        actionHandler.sendEmptyMessage(DIALOG_DISMISS_DELAY);
                        if (verifyInfo.getFicoScore() == 0) {
                            showFicoToast();
                        } else {
                            FlicoActivity.start(activity, verifyInfo.getFicoScore(), verifyInfo.getFicoDate());
                        }
                    } else {
                        // The PayLater path leaves the loading dialog open and posts message 100
                        // one second later, where actionHandler dismisses it and routes the user.
                        actionHandler.sendEmptyMessageDelayed(100, 1000L);
                    }
                    break;
                // Posted by showFicoToast two seconds after showing the dialog, so it closes
                // itself if the user does not tap it.
                case DIALOG_SHOW_DELAY:
                    if (couponDialog != null) {
                        couponDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Called from the button on the score dialog; it posts message 100 with no delay, running the
     * PayLater routing on the verifyInfo fetched for the score request.
     */
    public ClickToast.ToastClickListener toastClickListener = new ClickToast.ToastClickListener() {
        @Override
        public void onClick2() {
            actionHandler.sendEmptyMessage(100);
        }
    };

    /**
     * Keeps the host activity for the rest of the class and registers for EventBus events;
     * onDestroy unregisters, so the two must stay paired.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the current login before building views because initViews writes miriliaId into the id
     * label, then binds listeners, registers for level updates, fills the profile and requests the
     * invitation banner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootGroup = container;
        // Inflated with a null parent, so the layout root is not attached to the container here.
        rootView = inflater.inflate(R.layout.fragment_me, null);
        addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
        // With no address book or no contact, uid stays 0 and miriliaId stays empty.
        // refreshProfile then shows the logged-out layout.
        if (addressBookDoc != null && addressBookDoc.getCurrentContact() != null) {
            contact = addressBookDoc.getCurrentContact();
            uid = addressBookDoc.getCurrentUid();
            miriliaId = "" + addressBookDoc.getCurrentContact().getMiriliaId();
        }

        initViews(rootView);
        bindListeners();

        StatusBarUtils.setStatusBarColor(activity, 0, null);
        // Replaces the level manager's callback with one tied to this fragment; message 1
        // re-applies the membership colour and label.
        UserLevelManager.getInstance().setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        updateMemberCard();
                        reserved();
                        break;
                }
            }
        });

        refreshProfile();

        loadInvitationEvent();
        return rootView;
    }

    /**
     * Looks up every view and builds the loading dialog and the menu grid; the other methods
     * assume these fields are set, so this must run before refreshProfile, refreshMenuState or any
     * click handling.
     */
    private void initViews(View rootView) {
        settingImage = (ImageView) rootView.findViewById(R.id.set_iv);
        signButton = (TextView) rootView.findViewById(R.id.sign_button);
        noLoginLayout = (LinearLayout) rootView.findViewById(R.id.no_login_tv);
        loadingDialog = new LoadingDialog4(activity);
        quotaImage = (ImageView) rootView.findViewById(R.id.quota_layout);
        // Loads the banner drawable as a bitmap, center-cropped and then rounded with the value 7
        // passed to RoundedCornersTransform; the product logo is used as both placeholder and
        // error image.
        Glide.with(activity).load(Integer.valueOf(R.drawable.me_banner))
                .asBitmap()
                .placeholder(R.drawable.p_logo_product).error(R.drawable.p_logo_product).
                transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(activity),
                        new RoundedCornersTransform(activity, 7)}).into(quotaImage);

        couponNewIcon = (ImageView) rootView.findViewById(R.id.have_new_coupon_iv);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.sv_me);
        uidText = (TextView) rootView.findViewById(R.id.uid_tv);
        uidText.setText("Acme ID:" + miriliaId);
        invitationImage = (ImageView) rootView.findViewById(R.id.img_me_invitation);
        // The invitation banner is one fifth of the screen width tall, e.g. 216 pixels on a
        // 1080-pixel-wide screen, with integer division dropping any remainder. It stays hidden
        // until onSuccesful receives an event with a URL.
        invitationImage.getLayoutParams().height = ScreenUtils.getScreenWidth(activity) * 1 / 5;
        invitationImage.setVisibility(View.GONE);

        payQrLayout = (LinearLayout) rootView.findViewById(R.id.ll_pay_qr);
        walletLayout = (LinearLayout) rootView.findViewById(R.id.ll_wallet);
        feedsLayout = (LinearLayout) rootView.findViewById(R.id.ll_feeds);

        followingLayout = (LinearLayout) rootView.findViewById(R.id.following_layout);
        followerLayout = (LinearLayout) rootView.findViewById(R.id.follower_layout);
        orderLayout = (RelativeLayout) rootView.findViewById(R.id.ll_52);
        rootView.findViewById(R.id.coupon_recharge_layout).setOnClickListener(this);

        profileImage = (RoundImageView) rootView.findViewById(R.id.profile_img);
        nameText = (TextView) rootView.findViewById(R.id.name);
        badgeText = (TextView) rootView.findViewById(R.id.order_number);
        badgeText.setVisibility(View.INVISIBLE);

        cardLine1 = rootView.findViewById(R.id.card_line1);
        cardLine2 = rootView.findViewById(R.id.card_line2);
        cardLine3 = rootView.findViewById(R.id.card_line3);
        cardLine4 = rootView.findViewById(R.id.card_line4);
        cardLine5 = rootView.findViewById(R.id.card_line5);
        cardLine6 = rootView.findViewById(R.id.card_line6);
        cardLine7 = rootView.findViewById(R.id.card_line7);
        cardLine8 = rootView.findViewById(R.id.card_line8);
        cardLine9 = rootView.findViewById(R.id.card_line9);
        cardLine10 = rootView.findViewById(R.id.card_line10);

        memberCardText = (TextView) rootView.findViewById(R.id.card_member_txt);
        memberCardLayout = (LinearLayout) rootView.findViewById(R.id.ll_member_card);
        memberApplyLayout = (LinearLayout) rootView.findViewById(R.id.ll_member_apply);

        menuRecyclerView = (RecyclerView) rootView.findViewById(R.id.rc_fragment_me);
        menuItems = new ArrayList<>();

        // Three columns with scrolling turned off, so the surrounding NestedScrollView does all
        // the scrolling.
        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(activity, 3);
        gridLayoutManager.setScrollEnabled(false);
        menuRecyclerView.setLayoutManager(gridLayoutManager);
        // The adapter gets the same list object that buildMenuItems later clears and refills in
        // place, which is why the rebuild is followed by notifyDataSetChanged instead of a new
        // adapter.
        menuAdapter = new MenuAdapter(menuItems);
        menuAdapter.setListener(this);
        menuRecyclerView.setAdapter(menuAdapter);
    }

    /**
     * Picks the menu variant from the stored last-location country: any of the two Chinese
     * spellings or "China" sets country to "China" and enables the recharge items when the stored
     * RechargeSwitch value is 1; everything else leaves country as it was and builds the plain
     * menu.
     */
    private void refreshMenuState() {
        String currentCountry = "";
        if (AddressBookDoc.getInstance() != null) {
            currentCountry = SharedPrefs.getString2(activity, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY);
        }
        if (!TextUtils.isEmpty(currentCountry) && (currentCountry.equals("中国")
                || currentCountry.equals("中國")
                || currentCountry.equalsIgnoreCase("China"))) {
            country = "China";
            // The switch is read from SharedPrefs, so changing it takes effect only on the next
            // rebuild, which happens on resume, on becoming visible or after login.
            if (SharedPrefs.getInt2(activity, "RechargeSwitch") == 1) {
                buildMenuItems(true);
            } else {
                buildMenuItems(false);
            }
        } else {
            buildMenuItems(false);
        }
        menuAdapter.notifyDataSetChanged();

        // A rebuilt grid can change the content height and leave the page scrolled; scrolling to
        // the top after the next layout pass, once, restores the start position.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.scrollTo(0, 0);
                //必须移除监听，否则会重复执行
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Fills menuItems in grid order. Each PageInfo's first value is the page index that
     * onItemClick switches on, and the same index opens different screens per layout: for example
     * 2 is PayLater in the US layout and $DR otherwise. The US layout has nine entries (0 to 8);
     * the other has six, or nine when showChinaMenu is true.
     */
    private void buildMenuItems(boolean showChinaMenu) {
        rechargeEnabled = showChinaMenu;
        menuItems.clear();
        menuItems.add(new PageInfo(0, getString(R.string.my_cards), R.drawable.card));
        menuItems.add(new PageInfo(1, "iPoints", R.drawable.ipoint));

        // country must be non-null here, which is why setUserVisibleHint checks it and onResume
        // assigns it before calling refreshMenuState.
        if (country.equals("United States")) {
            menuItems.add(new PageInfo(2, "PayLater", R.drawable.paylaterserviceicon));
            menuItems.add(new PageInfo(3, "$DR", R.drawable.sdr));
            menuItems.add(new PageInfo(4, "DAR", R.drawable.dar));
            menuItems.add(new PageInfo(5, "Wealth", R.drawable.wealth_icon));
            menuItems.add(new PageInfo(6, "FICO", R.drawable.fico_me));
            menuItems.add(new PageInfo(7, "Followed Stores", R.drawable.followed_stores));
            menuItems.add(new PageInfo(8, "Contact Us", R.drawable.victoria_me));
        } else {
            menuItems.add(new PageInfo(2, "$DR", R.drawable.sdr));
            menuItems.add(new PageInfo(3, "DAR", R.drawable.dar));
            menuItems.add(new PageInfo(4, "Wealth", R.drawable.wealth_icon));
            menuItems.add(new PageInfo(5, "Contact Us", R.drawable.victoria_me));
            if (showChinaMenu) {
                menuItems.add(new PageInfo(6, "话费充值", R.drawable.huafei));
                menuItems.add(new PageInfo(7, "油卡充值", R.drawable.youxiang));
                menuItems.add(new PageInfo(8, "Followed Stores", R.drawable.followed_stores));
            }
        }

        // Jumps to the top only when the page is visible; the layout listener in refreshMenuState
        // covers the later layout pass.
        scrollToTop();
    }

    /**
     * Most views share this fragment as their click listener and are told apart by id in onClick;
     * the sign and settings views get their own listeners.
     */
    private void bindListeners() {
        followerLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);

        feedsLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        payQrLayout.setOnClickListener(this);
        nameText.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        memberCardLayout.setOnClickListener(this);
        memberApplyLayout.setOnClickListener(this);
        quotaImage.setOnClickListener(this);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去登录
                if (LoginManager2.getInstance().hasAddressBook(activity)) {
                    Intent intent = new Intent(activity, AccountSettingsActivity.class);
                    // Started through the activity, so REQUEST_ACCOUNT_SETTINGS comes back to the
                    // activity's onActivityResult.
                    activity.startActivityForResult(intent, REQUEST_ACCOUNT_SETTINGS);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                } else {
                    pendingLoginAction = PENDING_ACTION_USER_INFO;
                    LoginManager2.getInstance().startLogin(activity, MeFragment.this);
                }
            }
        });
        // Settings needs a login like the other gated actions; after login it resumes through
        // PENDING_ACTION_SETTING.
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager2.getInstance().hasAddressBook(activity)) {
                    Intent intent = new Intent(activity, SettingActivity.class);
                    activity.startActivity(intent);
                    overridePushAnimation();
                } else {
                    pendingLoginAction = PENDING_ACTION_SETTING;
                    LoginManager2.getInstance().startLogin(activity, MeFragment.this);
                }
            }
        });
    }

    /**
     * Gives the ten divider views of the member card the same colour; updateMemberCard calls it
     * with the colour for the current level.
     */
    public void setCardLineColor(int color) {
        cardLine1.setBackgroundColor(color);
        cardLine2.setBackgroundColor(color);
        cardLine3.setBackgroundColor(color);
        cardLine4.setBackgroundColor(color);
        cardLine5.setBackgroundColor(color);
        cardLine6.setBackgroundColor(color);
        cardLine7.setBackgroundColor(color);
        cardLine8.setBackgroundColor(color);
        cardLine9.setBackgroundColor(color);
        cardLine10.setBackgroundColor(color);
    }

    /**
     * getUserVisibleHint keeps a page that is off screen in a pager from having its position
     * reset.
     */
    public void scrollToTop() {
        // Should invoke when hint visible
        if (scrollView != null && getUserVisibleHint()) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Re-resolves the country on every resume, then refreshes the menu, the banner, the order
     * badge and the profile, in that order, because the menu and banner read country.
     */
    @Override
    public void onResume() {
        LogHelper.logDebug(TAG, "onResume()");
        // Sources are tried in order: the user location's province value, then the stored country
        // when a stored city exists, then the GPS country. When none applies, the value from the
        // previous resume is kept.
        if (LocationConstant.sUserLocation != null) {
            country = LocationConstant.sUserLocation.getProvince();
        } else if (AddressBookDoc.getInstance() != null && !TextUtils.isEmpty(SharedPrefs.getString2(activity, SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY))) {
            country = SharedPrefs.getString2(activity, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY);
        } else if (LocationConstant.sGpsLocation != null) {
            country = LocationConstant.sGpsLocation.getCountry();
        }

        // Only a null country becomes "United States"; an empty, non-null string goes to the next
        // branch and stays empty because it matches neither Chinese spelling.
        if (TextUtils.isEmpty(country) && country == null) {
            country = "United States";
        } else if (country.equals("中国") || country.equals("中國")) {
            country = "China";
        }

        //菜单，需要根据当前的地址来设置
        refreshMenuState();

        updateQuotaVisibility();

        // The badge and iPoint check need an account, and uid is non-zero only after a login was
        // found.
        if (uid != 0) {
            checkIPointRemind();
        }
        refreshProfile();


        // refreshProfile has just set lastHeadPicUrl, so this reload runs only when that URL is
        // non-empty and differs from the contact's own picture path, as happens on the branch that
        // uses the stored picture.
        if (contact != null && addressBookDoc != null && !StringUtils.isEmpty(lastHeadPicUrl)
                && !StringUtils.isEmpty(contact.getHeadPicUrlPath())
                && !lastHeadPicUrl.equals(contact.getHeadPicUrlPath())) {
            LogHelper.logDebug(TAG, "onResume() update headPic");
            // The stored "isFaceBook" value defaults to "2". Any other value loads the picture
            // stored under "userInfoPicture"; "2" loads the contact's picture with a placeholder
            // chosen by gender, where gender 1 uses the girl placeholder.
            if (!"2".equals(SharedPrefs.getStringOrDefault(AppApplication.getInstance(), "isFaceBook", "2"))) {
                lastHeadPicUrl = Contact.getHeadPicUrlPath(SharedPrefs.getString2(AppApplication.getInstance(), "userInfoPicture"));
                imageLoader.displayImage(lastHeadPicUrl, profileImage, ImageDisplayUtils.defaultHeadOptions);
            } else {
                lastHeadPicUrl = contact.getHeadPicUrlPath();
                if (contact.getGender() == 1) {
                    imageLoader.displayImage(contact.getHeadPicUrlPath(), profileImage, ImageDisplayUtils.girlHeadDefaultOptions);
                } else {
                    imageLoader.displayImage(contact.getHeadPicUrlPath(), profileImage, ImageDisplayUtils.defaultHeadOptions);
                }
            }
        }


        if (contact != null && !StringUtils.isEmpty(contact.getFinalName())) {
            nameText.setText(contact.getFinalName());
        }

        updateMemberCard();
        // The parent's onResume runs after this fragment's own refresh work.
        super.onResume();
    }

    /**
     * Applies the membership level from UserLevelManager. In each branch both the apply and the
     * card layouts end up hidden; levels 1 and 2 additionally set the divider colour and the card
     * label, so those stay ready if a layout is shown again.
     */
    private void updateMemberCard() {
        MembershipBean membershipBean = UserLevelManager.getInstance().getUserLevel();
        if (membershipBean == null) {
            memberApplyLayout.setVisibility(View.GONE);
            memberCardLayout.setVisibility(View.GONE);
        } else {
            int level = membershipBean.getLevel();
            switch (level) {
                case 1:
                    memberCardLayout.setVisibility(View.GONE);
                    setCardLineColor(getResources().getColor(R.color.gold));
                    memberCardText.setText(getResources().getString(R.string.Gold));
                    memberApplyLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    memberCardLayout.setVisibility(View.GONE);
                    // The white colour comes from the kankan.wheel resource class, not from the
                    // app's own R.
                    setCardLineColor(getResources().getColor(kankan.wheel.R.color.white));
                    memberCardText.setText(getResources().getString(R.string.Platinum));
                    memberApplyLayout.setVisibility(View.GONE);
                    break;
                default:
                    memberApplyLayout.setVisibility(View.GONE);
                    memberCardLayout.setVisibility(View.GONE);
            }
        }
    }

    private void reserved() {


    }

    /**
     * Handles every view that registered this fragment as its listener. Gated entries follow one
     * pattern: open the screen when an address book exists, otherwise store a PENDING_ACTION_*
     * code and start login so loginSuccess can finish the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The coupon screen gets the loaded invitation event as the "Event" extra, which is
            // null until onSuccesful has stored one; two seconds later badgeHandler hides the
            // new-coupon marker.
            case R.id.coupon_recharge_layout: {
                if (LoginManager2.getInstance().hasAddressBook(activity)) {
                    Intent intent1 = new Intent(activity, YelpCouponActivity.class);
                    intent1.putExtra("Event", invitationEvent);
                    activity.startActivity(intent1);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    badgeHandler.sendEmptyMessageDelayed(DIALOG_SHOW_DELAY, 2000);
                } else {
                    pendingLoginAction = PENDING_ACTION_COUPON;
                    LoginManager2.getInstance().startLogin(activity, this);
                }
            }
            break;

            // Follower and following lists open without a login check and receive uid, which is 0
            // when no one is logged in.
            case R.id.follower_layout:
                Intent followerIntent = new Intent(activity, FollowersActivity.class);
                followerIntent.putExtra("uid", uid);
                activity.startActivity(followerIntent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                break;
            case R.id.following_layout:
                Intent i = new Intent(activity, FollowingActivity.class);
                i.putExtra("uid", uid);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                break;

            // This listener is attached only in onSuccesful after an event with a URL arrives, so
            // invitationEvent is set whenever this case runs. A log entry with action id 147 and
            // equal start and end times is reported after the web page opens.
            case R.id.img_me_invitation:
                WebViewActivity.comeEventIntent(activity, invitationEvent.getUrl(), "", invitationEvent);
                long currentTime_event = System.currentTimeMillis();
                LogObj.LogDetail logdetail_event = new LogObj.LogDetail();
                logdetail_event.setActid(147);
                // The log uses the uid from CSConstants.contact, not this fragment's uid field.
                logdetail_event.setUid(CSConstants.contact.getUid());
                logdetail_event.setTtm(0L);
                logdetail_event.setStm(currentTime_event);
                logdetail_event.setEtm(currentTime_event);
                LogReporter.report(activity.getApplicationContext(),
                        logdetail_event);
                break;

            case R.id.ll_pay_qr:
                if (LoginManager2.getInstance().hasAddressBook(activity)) {
                    Intent intent = new Intent(activity, QRPayActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                } else {
                    // 未登录
                    pendingLoginAction = PENDING_ACTION_QR;
                    LoginManager2.getInstance().startLogin(activity, this);
                }
                break;
            case R.id.ll_wallet:
                if (LoginManager2.getInstance().hasAddressBook(activity)) {
                    Intent intent = new Intent(activity, WalletActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                } else {
                    //  未登录
                    pendingLoginAction = PENDING_ACTION_WALLET;
                    LoginManager2.getInstance().startLogin(activity, this);
                }
                break;
            case R.id.name:
            case R.id.profile_img:
                if (LoginManager2.getInstance().hasAddressBook(activity)) {
                    Intent accountSettings = new Intent(activity, AccountSettingsActivity.class);
                    activity.startActivityForResult(accountSettings, REQUEST_ACCOUNT_SETTINGS);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                } else {
                    // 未登录
                    pendingLoginAction = PENDING_ACTION_USER_INFO;
                    LoginManager2.getInstance().startLogin(activity, this);
                }
                break;

            case R.id.ll_feeds:
                Intent feedsIntent = new Intent(activity, FriendCycleFeedsActivity.class);
                activity.startActivity(feedsIntent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                break;
            case R.id.ll_52:
                if (LoginManager2.getInstance().hasAddressBook(activity)) {
                    Intent transIntent = new Intent(activity, CouponOrderListActivity.class);
                    activity.startActivity(transIntent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                } else {
                    //  未登录
                    pendingLoginAction = PENDING_ACTION_TRANS;
                    LoginManager2.getInstance().startLogin(activity, this);
                }
                break;
            // The banner and the US PayLater menu item share one path: fromFico is cleared, the
            // loading dialog is shown, and the FetchConfigTask result drives the routing in
            // actionHandler.
            case R.id.quota_layout:
                if (LoginManager2.getInstance().hasAddressBook(activity)) {
                    fromFico = false;
                    actionHandler.sendEmptyMessage(DIALOG_SHOW_DELAY);
                    FetchConfigTask task = new FetchConfigTask(activity, fetchHandler);
                    task.start();
                } else {
                    //  未登录
                    pendingLoginAction = PENDING_ACTION_QUOTA;
                    LoginManager2.getInstance().startLogin(activity, this);
                }
                break;
            case R.id.ll_member_apply:
            case R.id.ll_member_card:
                // Nothing opens when the domain config yields an empty member URL.
                String url = DomainCache.getActiveDomain().getMemberUrl().toString();
                if (!TextUtils.isEmpty(url)) {
                    String URL = "";
                    String brief = "";
                    if (LocationConstant.sGpsLocation != null) {
                        URL = LocationConstant.sGpsLocation.getCountry();
                        brief = LocationConstant.sGpsLocation.getCity();
                    }
                    // Appends country, city, uid and language; with no GPS fix and uid 0 the
                    // suffix reads "&Country=&City=&Uid=0&language=" followed by the default
                    // language.
                    URL = url + "&Country=" + URL + "&City=" + brief + "&Uid=" + uid + "&language=" + CSConstants.defaultLanguage;
                    WebViewActivity.startActivity(activity, URL, "", 5);
                }
                break;

        }
    }


    /**
     * Shows the avatar, name and id for a logged-in user, or the logged-out layout otherwise.
     * Because contact is never null in the shown code, the choice depends on addressBookDoc.
     */
    public void refreshProfile() {
        LogHelper.logDebug(TAG, "setHead_BG()");
        // This branch does not hide noLoginLayout; refreshAfterLogin does that after a login.
        if (contact != null && addressBookDoc != null) {

            uidText.setVisibility(View.VISIBLE);
            lastHeadPicUrl = contact.getHeadPicUrlPath();
            LogHelper.logDebug(TAG, "setHead_BG() : " + lastHeadPicUrl);

            // Same picture source rule as onResume: a stored "isFaceBook" value other than "2"
            // uses the stored "userInfoPicture", and "2" uses the contact's path with a
            // gender-based placeholder.
            if (!"2".equals(SharedPrefs.getStringOrDefault(AppApplication.getInstance(), "isFaceBook", "2"))) {
                lastHeadPicUrl = Contact.getHeadPicUrlPath(SharedPrefs.getString2(AppApplication.getInstance(), "userInfoPicture"));
                imageLoader.displayImage(lastHeadPicUrl, profileImage, ImageDisplayUtils.defaultHeadOptions);
            } else {
                if (contact.getGender() == 1) {
                    imageLoader.displayImage(lastHeadPicUrl, profileImage, ImageDisplayUtils.girlHeadDefaultOptions);
                } else {
                    imageLoader.displayImage(lastHeadPicUrl, profileImage, ImageDisplayUtils.defaultHeadOptions);
                }
            }


            // An empty final name leaves the previous name text and visibility unchanged.
            if (!StringUtils.isEmpty(contact.getFinalName())) {
                nameText.setText(contact.getFinalName());
                nameText.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty URL makes the image loader show the default head image from the options.
            imageLoader.displayImage("", profileImage, ImageDisplayUtils.defaultHeadOptions);
            noLoginLayout.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.GONE);
            uidText.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for the iPoint reminder and order counts since a per-user start time; the
     * result reaches badgeHandler as MSG_IPOINT_REMIND.
     */
    public void checkIPointRemind() {
        if (activity != null) {
            // The time in seconds is stored only when the key for this uid is empty, so later
            // checks keep sending that first stored time. For uid 42 the key is
            // "iPointRemindTimeStamp42".
            if (TextUtils.isEmpty(SharedPrefs.getStringOrDefault(activity, "iPointRemindTimeStamp" + uid, ""))) {
                SharedPrefs.putString(activity, "iPointRemindTimeStamp" + uid, "" + DateUtils.currentTimeSeconds());
            }
            FetchByTwoStringsTask fetchOtherProfileTask = new FetchByTwoStringsTask(String.valueOf(uid), SharedPrefs.getString2(activity, "iPointRemindTimeStamp" + uid), badgeHandler);
            fetchOtherProfileTask.start();
        }
    }


    /**
     * Builds the request once with this fragment as its callback and reuses it; results come back
     * through onSuccesful or one of the error callbacks with REQUEST_INVITATION_EVENT.
     */
    private void loadInvitationEvent() {
        if (invitationRequest == null) {
            invitationRequest = new InvitationEventRequest(this);
        }
        invitationRequest.requestInvitationEvents(REQUEST_INVITATION_EVENT);
    }

    @Override
    public void onStart(int requestCode) {
    }

    /**
     * Parse and network errors both hide the banner and close the app-wide dialog through
     * AppUtils.
     */
    @Override
    public void onDataParseErro(int requestCode) {
        invitationImage.setVisibility(View.GONE);
        AppUtils.dismissDialog();
    }

    @Override
    public void onNetErro(int requestCode) {
        invitationImage.setVisibility(View.GONE);
        AppUtils.dismissDialog();
    }

    /**
     * Closes the app-wide dialog first; a matching request code with server code 1 stores the
     * event, and only an event with a non-empty URL makes the banner visible and clickable.
     */
    @Override
    public void onSuccesful(int requestCode, ResponseData<?> def) {
        AppUtils.dismissDialog();
        if (requestCode == REQUEST_INVITATION_EVENT && def.getCode() == 1) {
            invitationEvent = (InvitationEvent) def.getData();
            if (invitationEvent != null && !StringUtils.isEmpty(invitationEvent.getUrl())) {
                String URL = "";
                String brief = "";
                if (LocationConstant.sGpsLocation != null) {
                    URL = LocationConstant.sGpsLocation.getCountry();
                    brief = LocationConstant.sGpsLocation.getCity();
                }

                // The URL is extended in place on the stored event with the GPS country and city,
                // uid, the event id and the language; the banner click and the coupon screen then
                // use this extended URL.
                invitationEvent.setUrl(invitationEvent.getUrl() + "&Country=" + URL + "&City=" + brief + "&Uid=" + uid + "&moventid=" + invitationEvent.getId() + "&language=" + CSConstants.defaultLanguage);
                invitationImage.setVisibility(View.VISIBLE);
                invitationImage.setOnClickListener(this);
                ImageDisplayUtils.display(invitationEvent.getMain_pic(), invitationImage);
            }
        } else {
            // A different request code or a server code other than 1 hides the banner.
            invitationImage.setVisibility(View.GONE);
        }
    }

    /**
     * Switches on the item's page index, not on its grid position, and checks country again
     * because the same index means different screens in the two layouts built by buildMenuItems.
     */
    @Override
    public void onItemClick(int position) {
        switch (menuItems.get(position).getPageIndex()) {
            case 0:
                if (LoginManager2.getInstance().hasAddressBook(activity)) {
                    Intent intent0 = new Intent(activity, CreditCardsActivity.class);
                    activity.startActivity(intent0);
                    overridePushAnimation();
                } else {
                    pendingLoginAction = PENDING_ACTION_MY_CARDS;
                    LoginManager2.getInstance().startLogin(activity, this);
                }
                break;
            case 1:
                if (LoginManager2.getInstance().hasAddressBook(activity)) {
                    // Clears the iPoints red dot before opening the recharge screen, so it stays
                    // off until the next reminder check sets it again.
                    if (menuItems.get(position).getTotalCount() == 1) {
                        menuItems.get(position).setTotalCount(0);
                        menuAdapter.notifyDataSetChanged();
                    }
                    Intent intent1 = new Intent(activity, IPointRechargeActivity.class);
                    activity.startActivity(intent1);
                    overridePushAnimation();
                } else {
                    pendingLoginAction = PENDING_ACTION_IPOINT;
                    LoginManager2.getInstance().startLogin(activity, this);
                }
                break;
            case 2:
                // Index 2 is PayLater in the US layout, taking the same fetch path as the banner,
                // and $DR in the other layout.
                if (country.equals("United States")) {
                    if (LoginManager2.getInstance().hasAddressBook(activity)) {
                        fromFico = false;
                        actionHandler.sendEmptyMessage(DIALOG_SHOW_DELAY);
                        FetchConfigTask task = new FetchConfigTask(activity, fetchHandler);
                        task.start();
                    } else {
                        pendingLoginAction = PENDING_ACTION_PAYLATER;
                        LoginManager2.getInstance().startLogin(activity, this);
                    }
                } else {
                    if (LoginManager2.getInstance().hasAddressBook(activity)) {
                        AssetsActivity.start(activity, "$DR 电子美元", "$DR", "$DR cashmoney");
                    } else {
                        pendingLoginAction = PENDING_ACTION_ELIC;
                        LoginManager2.getInstance().startLogin(activity, this);
                    }
                }
                break;
            case 3:
                if (country.equals("United States")) {
                    if (LoginManager2.getInstance().hasAddressBook(activity)) {
                        AssetsActivity.start(activity, "$DR 电子美元", "$DR", "$DR cashmoney");
                    } else {
                        pendingLoginAction = PENDING_ACTION_ELIC;
                        LoginManager2.getInstance().startLogin(activity, this);
                    }
                } else {
                    if (LoginManager2.getInstance().hasAddressBook(activity)) {
                        AssetsActivity.start(activity, "DAR 数字资产凭证", "DAR", "DAR");
                    } else {
                        pendingLoginAction = PENDING_ACTION_DAR;
                        LoginManager2.getInstance().startLogin(activity, this);
                    }
                }
                break;
            case 4:
                if (country.equals("United States")) {
                    if (LoginManager2.getInstance().hasAddressBook(activity)) {
                        AssetsActivity.start(activity, "DAR 数字资产凭证", "DAR", "DAR");
                    } else {
                        pendingLoginAction = PENDING_ACTION_DAR;
                        LoginManager2.getInstance().startLogin(activity, this);
                    }
                } else {
                    if (LoginManager2.getInstance().hasAddressBook(activity)) {
                        Intent intent = new Intent(activity, WealthActivity.class);
                        activity.startActivity(intent);
                        overridePushAnimation();
                    } else {
                        pendingLoginAction = PENDING_ACTION_WEALTH;
                        LoginManager2.getInstance().startLogin(activity, this);
                    }
                }
                break;
            case 5:
                if (country.equals("United States")) {
                    if (LoginManager2.getInstance().hasAddressBook(activity)) {
                        Intent intent = new Intent(activity, WealthActivity.class);
                        activity.startActivity(intent);
                        overridePushAnimation();
                    } else {
                        pendingLoginAction = PENDING_ACTION_WEALTH;
                        LoginManager2.getInstance().startLogin(activity, this);
                    }
                } else {
                    if (LoginManager2.getInstance().hasAddressBook(activity)) {
                        showContactDialog();
                    } else {
                        pendingLoginAction = PENDING_ACTION_CONTACT;
                        LoginManager2.getInstance().startLogin(activity, this);
                    }
                }
                break;
            case 6:
                if (country.equals("United States")) {
                    if (LoginManager2.getInstance().hasAddressBook(activity)) {
                        fromFico = true;
                        actionHandler.sendEmptyMessage(DIALOG_SHOW_DELAY);
                        FetchConfigTask task = new FetchConfigTask(activity, fetchHandler);
                        task.start();
                    } else {
                        pendingLoginAction = PENDING_ACTION_FICO;
                        LoginManager2.getInstance().startLogin(activity, this);
                    }
                } else {
                    // In the non-US layout, indexes 6 and 7 exist only when recharge is enabled
                    // and open without a login check; the rechargeEnabled test keeps a tap from
                    // opening them otherwise.
                    if (rechargeEnabled) {
                        Intent intent1 = new Intent(activity, MobileReChargeActivity.class);
                        activity.startActivity(intent1);
                        overridePushAnimation();
                    }
                }
                break;
            case 7:
                if (country.equals("United States")) {
                    if (LoginManager2.getInstance().hasAddressBook(activity)) {
                        Intent intent1 = new Intent(activity, FollowStoreActivity.class);
                        activity.startActivity(intent1);
                        overridePushAnimation();
                    } else {
                        pendingLoginAction = PENDING_ACTION_FOLLOWED_STORES;
                        LoginManager2.getInstance().startLogin(activity, this);
                    }
                } else {
                    if (rechargeEnabled) {
                        Intent intent1 = new Intent(activity, PetroReChargeActivity.class);
                        activity.startActivity(intent1);
                        overridePushAnimation();
                    }
                }
                break;
            case 8:
                if (country.equals("United States")) {
                    if (LoginManager2.getInstance().hasAddressBook(activity)) {
                        showContactDialog();
                    } else {
                        pendingLoginAction = PENDING_ACTION_CONTACT;
                        LoginManager2.getInstance().startLogin(activity, this);
                    }
                } else {
                    if (rechargeEnabled) {
                        if (LoginManager2.getInstance().hasAddressBook(activity)) {
                            Intent intent1 = new Intent(activity, FollowStoreActivity.class);
                            activity.startActivity(intent1);
                            overridePushAnimation();
                        } else {
                            pendingLoginAction = PENDING_ACTION_FOLLOWED_STORES;
                            LoginManager2.getInstance().startLogin(activity, this);
                        }
                    }
                }
                break;
            case 9:
                if (country.equals("United States")) {
                    Intent intent = new Intent(activity, SettingActivity.class);
                    activity.startActivity(intent);
                    overridePushAnimation();
                } else {
                    if (rechargeEnabled) {
                        if (LoginManager2.getInstance().hasAddressBook(activity)) {
                            Intent intent1 = new Intent(activity, SettingActivity.class);
                            activity.startActivity(intent1);
                            overridePushAnimation();
                        } else {
                            pendingLoginAction = PENDING_ACTION_SETTING;
                            LoginManager2.getInstance().startLogin(activity, this);
                        }
                    }
                }
                break;
            case 10:
                if (rechargeEnabled) {
                    if (LoginManager2.getInstance().hasAddressBook(activity)) {
                        Intent intent1 = new Intent(activity, SettingActivity.class);
                        activity.startActivity(intent1);
                        overridePushAnimation();
                    } else {
                        pendingLoginAction = PENDING_ACTION_SETTING;
                        LoginManager2.getInstance().startLogin(activity, this);
                    }
                }
                break;
        }
    }

    /**
     * Applies the app's push-in transition to the activity; call it right after startActivity so
     * it affects that launch.
     */
    private void overridePushAnimation() {
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    /**
     * Rebuilds the menu when the page becomes visible, but only once initViews has created the
     * adapter and onResume has assigned country, because buildMenuItems reads both.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && menuAdapter != null && country != null) {
            refreshMenuState();
        }
    }

    /**
     * Shows a full-width bottom dialog with three choices: customer service, email and phone. Each
     * choice closes the dialog; the phone choice then opens the phone dialog.
     */
    private void showContactDialog() {
        final Dialog bottomDialog = new Dialog(getActivity(), R.style.DialogTheme);
        View contentView = View.inflate(getActivity(), R.layout.dialog_custom_layout, null);
        bottomDialog.setContentView(contentView);

        Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bottomDialog.show();


        contentView.findViewById(R.id.go_to_help_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CustomerServiceActivity.class);
                startActivity(intent);
                bottomDialog.dismiss();
            }
        });

        contentView.findViewById(R.id.email_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri emailAdress = Uri.parse("mailto:support@helpdesk.example");
                Intent intent = new Intent(Intent.ACTION_SENDTO, emailAdress);
                // Opens a chooser for a mail-to intent; a device with no mail app gets a short
                // toast instead of a crash.
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                bottomDialog.dismiss();
            }
        });

        contentView.findViewById(R.id.phone_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                showPhoneDialog();
            }
        });

    }

    /**
     * Bottom dialog offering to call support; the cancel option only closes it.
     */
    private void showPhoneDialog() {
        final Dialog bottomDialog = new Dialog(getActivity(), R.style.DialogTheme);
        View contentView = View.inflate(getActivity(), R.layout.dialog_custom_phone, null);
        bottomDialog.setContentView(contentView);

        Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bottomDialog.show();

        contentView.findViewById(R.id.call_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "+1（555）010-0100");
                intent.setData(data);
                startActivity(intent);
                bottomDialog.dismiss();
            }
        });

        contentView.findViewById(R.id.cancel_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Hides the quota banner for users already on PayLater; for others it is shown only when
     * country is "United States".
     */
    public void updateQuotaVisibility() {
        if (CardManager.isPayLater()) {
            quotaImage.setVisibility(View.GONE);
        } else if (country != null && country.equals("United States")) {
            quotaImage.setVisibility(View.VISIBLE);
        } else {
            quotaImage.setVisibility(View.GONE);
        }
    }


    /**
     * EventBus subscriber for IdNameState events; ThreadMode.MAIN delivers on the main thread,
     * which the view updates in refreshProfile and updateQuotaVisibility require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reflashShopCart(IdNameState event) {
        refreshProfile();
        updateQuotaVisibility();
    }


    /**
     * Undoes the registration made in onAttach, so the bus keeps no reference to this fragment
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows a toast-style bottom dialog saying the score feature is limited; the underline span
     * runs from 45 to 53, end exclusive, which covers "PayLater" in this exact sentence, so
     * changing the text means recomputing both offsets.
     */
    public void showFicoToast() {
        couponDialog = new Dialog(getActivity(), R.style.toastdialog);
        View contentView = View.inflate(getActivity(), R.layout.click_toast_layout, null);

        Button text = (Button) contentView.findViewById(R.id.btn);
        RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.click_toast_layout_view);
        SpannableString ss = new SpannableString("The FICO feature is only available to select PayLater users.");
        ss.setSpan(new UnderlineSpan(), 45, 53, 0);
        text.setText(ss);
        couponDialog.setContentView(contentView);

        Window window = couponDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ClickToast);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        couponDialog.show();
        // The dialog closes itself two seconds later through fetchHandler, which dismisses
        // whichever dialog couponDialog holds at that time.
        fetchHandler.sendEmptyMessageDelayed(DIALOG_SHOW_DELAY, 2000);
        // Tapping the button runs the PayLater routing through toastClickListener and closes the
        // dialog.
        couponDialog.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastClickListener.onClick2();
                couponDialog.dismiss();
            }
        });

    }

    /**
     * Login callback from LoginManager2. For a user login it posts an IdNameValue event for other
     * subscribers, then replays the action stored in pendingLoginAction without checking the login
     * again. The field keeps its value after this switch; each gated tap sets it again before
     * calling startLogin.
     */
    @Override
    public void loginSuccess(boolean isUser) {
        if (isUser) {
            EventBus.getDefault().post(new IdNameValue());
            // PENDING_ACTION_USER_INFO and -1 have no case here, so after those logins nothing
            // further opens from this method.
            switch (pendingLoginAction) {
                case PENDING_ACTION_COUPON:
                    Intent intent1 = new Intent(activity, YelpCouponActivity.class);
                    intent1.putExtra("Event", invitationEvent);
                    activity.startActivity(intent1);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    badgeHandler.sendEmptyMessageDelayed(DIALOG_SHOW_DELAY, 2000);
                    break;
                case PENDING_ACTION_TRANS:
                    Intent intent2 = new Intent(activity, CouponOrderListActivity.class);
                    activity.startActivity(intent2);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    break;
                case PENDING_ACTION_QR:
                    Intent intent3 = new Intent(activity, QRPayActivity.class);
                    activity.startActivity(intent3);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    break;
                case PENDING_ACTION_WALLET:
                    Intent intent4 = new Intent(activity, WalletActivity.class);
                    activity.startActivity(intent4);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    break;
                case PENDING_ACTION_MY_CARDS:
                    Intent intent0 = new Intent(activity, CreditCardsActivity.class);
                    activity.startActivity(intent0);
                    overridePushAnimation();
                    break;
                case PENDING_ACTION_IPOINT:
                    if (menuItems.get(1).getTotalCount() == 1) {
                        menuItems.get(1).setTotalCount(0);
                        menuAdapter.notifyDataSetChanged();
                    }
                    Intent intent6 = new Intent(activity, IPointRechargeActivity.class);
                    activity.startActivity(intent6);
                    overridePushAnimation();
                    break;
                case PENDING_ACTION_ELIC:
                    AssetsActivity.start(activity, "$DR 电子美元", "$DR", "$DR cashmoney");
                    break;
                case PENDING_ACTION_DAR:
                    AssetsActivity.start(activity, "DAR 数字资产凭证", "DAR", "DAR");
                    break;
                case PENDING_ACTION_WEALTH:
                    Intent intent = new Intent(activity, WealthActivity.class);
                    activity.startActivity(intent);
                    overridePushAnimation();
                    break;
                case PENDING_ACTION_FICO:
                    fromFico = true;
                    actionHandler.sendEmptyMessage(DIALOG_SHOW_DELAY);
                    FetchConfigTask task2 = new FetchConfigTask(activity, fetchHandler);
                    task2.start();
                    break;
                // PayLater and the quota banner resume through the same FetchConfigTask path as
                // their direct taps, with fromFico cleared so the result goes to the PayLater
                // routing.
                case PENDING_ACTION_PAYLATER:
                case PENDING_ACTION_QUOTA:
                    fromFico = false;
                    actionHandler.sendEmptyMessage(DIALOG_SHOW_DELAY);
                    FetchConfigTask task3 = new FetchConfigTask(activity, fetchHandler);
                    task3.start();
                    break;
                case PENDING_ACTION_CONTACT:
                    showContactDialog();
                    break;
                case PENDING_ACTION_SETTING:
                    Intent settingIntent = new Intent(activity, SettingActivity.class);
                    activity.startActivity(settingIntent);
                    overridePushAnimation();
                    break;
                case PENDING_ACTION_FOLLOWED_STORES:
                    Intent storesIntent = new Intent(activity, FollowStoreActivity.class);
                    activity.startActivity(storesIntent);
                    overridePushAnimation();
                    break;
            }
        }
    }

    /**
     * Reloads the login from the application after sign-in, hides the logged-out layout, updates
     * uid and the id label, then refreshes the profile, the menu and the iPoint badge. The menu
     * rebuild reads country, so it relies on onResume having run first.
     */
    public void refreshAfterLogin() {
        addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
        noLoginLayout.setVisibility(View.GONE);
        if (addressBookDoc != null && addressBookDoc.getCurrentContact() != null) {
            contact = addressBookDoc.getCurrentContact();
            uid = addressBookDoc.getCurrentUid();
            miriliaId = "" + addressBookDoc.getCurrentContact().getMiriliaId();
        }
        uidText.setText("Acme ID:" + miriliaId);
        refreshProfile();
        refreshMenuState();
        checkIPointRemind();
    }
}
