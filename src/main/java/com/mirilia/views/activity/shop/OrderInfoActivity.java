/*
 * Shows the details of one purchased coupon order and lets the user act on it. The order, business
 * and order id come from the launching intent, the latest order detail is fetched through
 * CouponOrderApi, and bindData renders the coupon header, food items, one row per coupon code,
 * shop info and price totals. Network results arrive through the RequestCallback methods, which
 * switch to the UI thread and branch on the request code. A background OrderInfoLoader thread
 * fetches share-event info and posts it to the handler, which decides whether the share button and
 * a one-time share dialog appear. The refund button depends on both the order state and
 * refundState, which the code rows set while being built.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.CouponOrder;
import com.mirilia.model.shop.Order;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.SharePayResultDialogActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.message.MessageDetailActivity;
import com.mirilia.views.activity.pay.PaymentResultActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.ProducerWebService;
import com.mirilia.webservice.shop.CouponOrderApi;
import com.mirilia.webservice.task.AddressBookDoc;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and as the callback for its own CouponOrderApi
 * requests, so all request results and taps funnel into the methods below.
 */
@SuppressWarnings("unchecked")
public class OrderInfoActivity extends MangerActivity implements OnClickListener, RequestCallback {

    private static final String TAG = "OrderInfoActivity";
    /**
     * The only msg.what value the handler reacts to; OrderInfoLoader posts share JSON with it.
     */
    private static final int MSG_LOAD_SHARE_INFO = 1;
    private Activity activity = this;
    private AddressBookDoc addressBook = null;
    /**
     * Id of the current user, read once in onCreate and sent with every order-detail and
     * cancel-refund request.
     */
    private int userId = 0;
    /**
     * 10dp converted to pixels in onCreate; code rows in review or refund-sent states use it as
     * full top padding and a third of it as bottom padding, e.g. 30px gives 10px with integer
     * division.
     */
    private int paddingPx = 0;
    private TextView backView;
    private LinearLayout couponBodyLayout;
    private LinearLayout couponNumLayout;
    private ImageView couponLogo;
    private TextView couponName;
    private TextView newPrice;
    private TextView oldPrice;
    private TextView typeText;
    private TextView availableText;
    private TextView refundButton;
    private LinearLayout couponsLayout;

    private RelativeLayout shopBody;
    private TextView shopName;
    private TextView shopAddress;
    private TextView shopDistance;
    private ImageView callButton;

    private LinearLayout foodsLayout;

    private TextView couponCodeText;
    private TextView couponTimeText;

    /**
     * Starts as the intent extra and is replaced by the server result in onSuccesful, so it can be
     * null before or after a load.
     */
    private Order order;
    /**
     * Taken from the intent, else from the order; OrderInfoLoader reads it without a check, so
     * every place that starts a loader tests it for null first.
     */
    private Business business;


    private TextView tvCouponNum;
    private TextView tvTotalMoney;
    private LoadingIndicator loadingDialog;
    private LinearLayout llLoading;
    private TextView tvProgress;
    private ImageView progressImage;
    private LinearLayout llSave;
    private LinearLayout llActPay;
    private TextView tvEconomize;
    private TextView tvActPay;
    /**
     * Set true before actions whose outcome can change the order (refund, cancel refund) and false
     * when navigating to unrelated screens; onResume reloads when it is true, and both back paths
     * hand it to the caller.
     */
    boolean needRequestAgain = false;
    private final int REQUEST_ORDER = 11;
    private final int REQUEST_REFUND = 12;
    /**
     * 0 by default; createCouponItemView sets 1 for a status-8 code, 2 for status 4 and 3 for
     * status 3, so with several codes the last matching row decides. The refund button logic in
     * bindData and onClick reads it alongside the order state, and only the cancel-refund success
     * path resets it to 0.
     */
    int refundState = 0;
    /**
     * Recreated as an empty list in bindData and after a successful cancel, then filled by the
     * rows built afterwards.
     */
    List<String> couponCodes;// coupon codes whose refund can be cancelled
    private ImageView shareButton;
    /**
     * Intent extra, falling back to the order number in onCreate; while it is empty no
     * order-detail request is made.
     */
    private String orderId;
    /**
     * Last share JSON delivered by the handler; a share-button tap reuses it instead of fetching
     * again.
     */
    private JSONObject shareInfo;
    /**
     * Set from the intent; when true, share info containing an event URL opens the share dialog
     * automatically. onResume clears it once that dialog has been shown.
     */
    private boolean showShareWindow;
    /**
     * Read from the intent only when the share window is requested, so otherwise it stays null;
     * the loader concatenates it into a string, which turns null into the text null.
     */
    private String payType;
    /**
     * Guards the share dialog so it launches once per visit; the loader also skips its fetch while
     * it is true, and onResume clears it.
     */
    private boolean shareDialogShown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        addressBook = AppApplication.getInstance(this).getAddressBookDoc();
        userId = addressBook.getCurrentUid();
        // Converted once here because the code rows need it as pixel padding.
        paddingPx = (int) ScreenUtils.dpToPx(this, 10);
        order = (Order) getIntent().getSerializableExtra("order");
        orderId = getIntent().getStringExtra("orderId");
        business = (Business) getIntent().getSerializableExtra("business");
        // A caller may pass only the order; its embedded business then serves for sharing and shop
        // navigation.
        if (null == business && null != order) {
            business = order.getBusiness();
        }
        // Must run before any view access below, including loadingDialog.show(), since the dialog
        // and views are created there.
        initViews();

        // Lets callers pass only the order object; its number becomes the id used for the detail
        // request and for sharing.
        if (StringUtils.isEmpty(orderId) && null != order) {
            orderId = order.getOrder_number();
        }

        // Without a connection or an id the error overlay is shown instead; note an empty id shows
        // the network-failure message even when online.
        if (NetworkUtils.isNetworkConnected(OrderInfoActivity.this)
                && !StringUtils.isEmpty(orderId)) {
            loadingDialog.show();
            // The result returns through onSuccesful, onNetErro or onDataParseErro with
            // REQUEST_ORDER as the request code.
            new CouponOrderApi(OrderInfoActivity.this).loadOrderDetail(userId, orderId, REQUEST_ORDER);
        } else {
            setLoadingState(true, R.drawable.img_cry, getString(R.string.str_common_network_fail));
        }


        showShareWindow = getIntent().getBooleanExtra("show_share_window", false);

        if (showShareWindow) {
            payType = getIntent().getStringExtra("payType");
        }


        // Stays 0 when no order was passed, which never triggers the early share fetch.
        int state = 0;
        if (order != null)
            state = order.getOrder_state();

        // Share info is fetched at once only for an order passed in with state 7 and a known
        // business; onSuccesful repeats the same rule for the fresh data.
        if (business != null && state == 7) {
            new OrderInfoLoader(this).start();
        } else {
            LogHelper.logDebug(TAG, "onCreate() mBusiness != null");
        }


        // customer service
        LinearLayout imgLlKefu = (LinearLayout)findViewById(R.id.img_kefu_lyt);
        // Hidden even though a listener is attached, so the service chat opens only if something
        // makes this view visible.
        imgLlKefu.setVisibility(View.GONE);
        imgLlKefu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDetailActivity.openMiriliaServiceChat(OrderInfoActivity.this);
            }
        });

    }

    /**
     * Created as a field while the activity is built on the main thread, so the no-argument
     * Handler binds to the main looper and handleMessage may touch views with data posted from
     * OrderInfoLoader.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SHARE_INFO:
                    // The object may be null when the web call yields nothing; handleShareInfo
                    // handles that by leaving the button hidden.
                    JSONObject shareInfoJson = (JSONObject) msg.obj;
                    shareInfo = shareInfoJson;
                    handleShareInfo(shareInfo);
                    break;
            }
        }
    };

    /**
     * Hides the share button first and shows it only when the JSON has an Event object with a
     * non-empty url; for example {"Event":{"url":""}} keeps it hidden.
     */
    private void handleShareInfo(JSONObject shareInfoJson) {
        shareButton.setVisibility(View.GONE);
        if (null == shareInfoJson) {
            LogHelper.logDebug(TAG, "shareInfoJson == null");
            return;
        }
        //检查分享按钮是否显示
        //检查是否包含Event，且Event中包括URL
        JSONObject objEvent = shareInfoJson.optJSONObject("Event");
        if (objEvent != null && !TextUtils.isEmpty(objEvent.optString("url"))) {
            shareInfo = shareInfoJson;
            shareButton.setVisibility(View.VISIBLE);
            // Auto-opens the dialog only when the activity was launched asking for it; a manual
            // fetch from the share button otherwise just reveals the button.
            if (showShareWindow) {
                showShareOnce(shareInfo);
            }

        } else {
            shareButton.setVisibility(View.GONE);
        }
    }


    /**
     * The flag is set before launching so that the handler and a button tap cannot open a second
     * dialog until onResume clears the flag.
     */
    private void showShareOnce(JSONObject shareInfoJson) {
        if (null != shareInfoJson && !shareDialogShown) {
            shareDialogShown = true;
            launchShareResult(shareInfoJson);
        }
    }

    private void launchShareResult(JSONObject shareInfo) {

        // The JSON is handed over as a string together with pay type, order id and business.
        SharePayResultDialogActivity.start(this, payType, orderId, business, shareInfo.toString());

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the share dialog re-enables it for the share button and turns off
        // auto-open, so a later loader result does not pop it again.
        if (shareDialogShown) {
            shareDialogShown = false;
            showShareWindow = false;
        }
        // Restarts the timing that onPause reports as time spent on the page.
        pageStartTime = System.currentTimeMillis();
        // Silent reload without the loading dialog, used after returning from a screen that may
        // have changed the order.
        if (needRequestAgain && NetworkUtils.isNetworkConnected(OrderInfoActivity.this)
                && !StringUtils.isEmpty(orderId)) {
            new CouponOrderApi(OrderInfoActivity.this).loadOrderDetail(userId, orderId, REQUEST_ORDER);
        }
    }

    /**
     * Binds every view field and routes the tappable ones to onClick; the refund and share buttons
     * start hidden until loaded data decides.
     */
    private void initViews() {

        backView = (TextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(this);
        couponBodyLayout = (LinearLayout) findViewById(R.id.ll_coupon_body);
        couponBodyLayout.setOnClickListener(this);
        couponNumLayout = (LinearLayout) findViewById(R.id.ll_coupon_num);
        couponLogo = (ImageView) findViewById(R.id.img_coupon_logo);
        couponName = (TextView) findViewById(R.id.tv_coupon_name);
        newPrice = (TextView) findViewById(R.id.tv_newprice);
        oldPrice = (TextView) findViewById(R.id.tv_oldprice);
        typeText = (TextView) findViewById(R.id.tv_type);
        availableText = (TextView) findViewById(R.id.tv_avilible);
        refundButton = (TextView) findViewById(R.id.tv_refund);
        refundButton.setOnClickListener(this);
        refundButton.setVisibility(View.GONE);
        couponsLayout = (LinearLayout) findViewById(R.id.ll_coupons);
        couponsLayout.setOnClickListener(this);

        shopBody = (RelativeLayout) findViewById(R.id.rl_shop_body);
        shopBody.setOnClickListener(this);
        shopName = (TextView) findViewById(R.id.tv_shop_name);
        shopAddress = (TextView) findViewById(R.id.tv_shop_address);
        shopDistance = (TextView) findViewById(R.id.tv_shop_distance);
        callButton = (ImageView) findViewById(R.id.img_call);
        callButton.setOnClickListener(this);

        foodsLayout = (LinearLayout) findViewById(R.id.ll_foods);

        couponCodeText = (TextView) findViewById(R.id.tv_coupon_code);

        couponTimeText = (TextView) findViewById(R.id.tv_coupon_time);

        tvCouponNum = (TextView) findViewById(R.id.tv_coupon_num);
        tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);

        loadingDialog = new LoadingIndicator(this);
        llLoading = (LinearLayout) findViewById(R.id.ll_loading);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        progressImage = (ImageView) findViewById(R.id.progress_image);
        llSave = (LinearLayout) findViewById(R.id.ll_save);
        llActPay = (LinearLayout) findViewById(R.id.ll_act_pay);
        tvEconomize = (TextView) findViewById(R.id.tv_econormize);
        tvActPay = (TextView) findViewById(R.id.tv_act_pay);

        shareButton = (ImageView) findViewById(R.id.order_detail_share_btn);
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(this);
    }

    /**
     * With isError true shows the overlay with the given image and message; with false hides all
     * three parts and ignores id and msg.
     */
    private void setLoadingState(boolean isError, int id, String msg) {
        if (isError) {
            llLoading.setVisibility(View.VISIBLE);
            progressImage.setVisibility(View.VISIBLE);
            progressImage.setImageResource(id);
            tvProgress.setVisibility(View.VISIBLE);
            tvProgress.setText(msg);
        } else {
            llLoading.setVisibility(View.GONE);
            progressImage.setVisibility(View.GONE);
            tvProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Returns needRequestAgain to the caller so it can decide whether to refresh its
                // own order list.
                Intent intent = new Intent();
                intent.putExtra("needRequestAgain", needRequestAgain);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                break;

            case R.id.ll_coupon_body:
                // Needs a non-empty coupon list whose first entry has a ticket; the ticket detail
                // is opened by that ticket's id.
                if (null != order && !ValidationUtils.isEmpty(order.getCouponList()) && order.getCouponList().get(0).getCoupon() != null) {
                    intent = new Intent(activity, BusinessTickerDetailActivity.class);
                    intent.putExtra("businessTicker_id", order.getCouponList().get(0).getCoupon().getId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    needRequestAgain = false;
                }
                break;

            // Opens the payment result only if at least one code has status 0, the status rows
            // show as available; e.g. statuses [1, 0] open it with the first code's ticket, while
            // [1, 2] do nothing.
            case R.id.ll_coupons:
                if (null != order && order.getCouponList() != null) {
                    // only open the payment result when some coupon is still available
                    boolean hasAvailable = false;
                    for (int i = 0; i < order.getCouponList().size(); i++) {
                        if (order.getCouponList().get(i).getStatus() == 0) {
                            hasAvailable = true;
                            break;
                        }
                    }
                    if (hasAvailable) {
                        PaymentResultActivity.startPaymentResult(activity, order.getBusiness(), order.getOrder_number(),
                                order.getType(), order.getCouponList().get(0).getCoupon(), false);
                    }
                }
                break;

            case R.id.rl_shop_body:
                if (null != order && null != order.getBusiness()) {
                    needRequestAgain = false;
                    intent = new Intent(activity, YelpDetailActivity.class);
                    intent.putExtra("yelp", order.getBusiness());
                    intent.putExtra("BusinessId", order.getBusiness().getBusinessId());
                    intent.putExtra("PfType", order.getBusiness().getPfType());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
                break;

            case R.id.img_call:
                if (null != order && null != order.getBusiness()) {
                    // Only dials when a phone number exists; ACTION_DIAL fills the dialer without
                    // placing the call.
                    if (!StringUtils.isEmpty(order.getBusiness().getTel())) {
                        Uri uri = Uri.parse("tel:" + order.getBusiness().getTel());
                        intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                        needRequestAgain = false;
                    }
                }
                break;

            case R.id.tv_refund:
                if (null != order) {
                    int state = order.getOrder_state();
                    // These three branches mirror those in bindData that set the button label, so
                    // the action matches the text shown; order matters, e.g. state 3 with
                    // refundState 1 skips the first branch and offers cancel.
                    if (state == 3 && refundState == 0) {//has consume,can refund
                        Intent refundIntent = new Intent(activity, OrderRefundActivity.class);
                        refundIntent.putExtra("order", order);
                        startActivity(refundIntent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                        needRequestAgain = true;
                    } else if (state == 4 || refundState == 1) { // refunding, cancel
                        // Cancelling needs at least one code under review, collected from status-8
                        // rows.
                        if (!ValidationUtils.isEmpty(couponCodes)) {
                            final String title = getString(R.string.refund_cancel);
                            final String msg = getString(R.string.refund_cancel_this_order);
                            String btnTxt = getResources().getString(R.string.ok);
                            final ConfirmDialog2 dialog = new ConfirmDialog2(activity, title, msg, false, false);
                            dialog.setOkButton(btnTxt, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    needRequestAgain = true;
                                    // Disabled until a REQUEST_REFUND callback re-enables it, so
                                    // repeated taps cannot send duplicate cancel requests.
                                    refundButton.setClickable(false);
                                    // Sends the raw act_price as a float, unlike the totals in
                                    // bindData, which divide it by 100.
                                    new CouponOrderApi(OrderInfoActivity.this).cancelRefund(userId, order.getOrder_number(), (float) order.getAct_price(), couponCodes, REQUEST_REFUND);
                                }
                            });
                            dialog.setCancelButton(getResources().getString(R.string.str_common_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } else if (state == 5 || refundState == 2) { // refund, detail
                        Intent refundIntent = new Intent(activity, OrderRefundResultActivity.class);
                        refundIntent.putExtra("orderid", order.getOrder_number());
                        activity.startActivity(refundIntent);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                        needRequestAgain = false;
                    }

                    // Reported on every tap with a loaded order, whichever branch ran; the
                    // duration is 0 and start equals end.
                    long currentTime = System.currentTimeMillis();
                    LogObj.LogDetail logDetail = new LogObj.LogDetail();
                    logDetail.setActid(126);
                    logDetail.setUid(CSConstants.contact.getUid());
                    logDetail.setTtm(0);// during time
                    logDetail.setStm(currentTime);// start time
                    logDetail.setEtm(currentTime);// end time
                    LogReporter.report(getApplicationContext(), logDetail);
                }
                break;

            case R.id.order_detail_share_btn:
                // Reuses cached share info when present; otherwise fetches it, and since auto-open
                // depends on showShareWindow, a tap-triggered fetch normally only reveals the
                // button.
                if (shareInfo != null) {
                    showShareOnce(shareInfo);
                } else {
                    if (business != null) {
                        new OrderInfoLoader(this).start();
                    } else {
                        LogHelper.logDebug(TAG, "onClick() mBusiness == null");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds one food line. A zero count renders the name alone, centred and gray, with count,
     * price and separators hidden; otherwise it shows the count as "2X" and, for a positive unit
     * price, the currency followed by unit price times count, e.g. unit 3 and count 2 give a line
     * total of 6.
     */
    private View createFoodItemView(BusinessTicket coupon, BusinessTicket.Food food) {

        LayoutInflater factory = getLayoutInflater();
        // Inflated without a parent; the row gets its layout params when added to foodsLayout.
        View foodItem = factory.inflate(R.layout.coupon_group_cai_item, null);

        TextView name = (TextView) foodItem.findViewById(R.id.tv_name);
        TextView num = (TextView) foodItem.findViewById(R.id.tv_num);
        TextView price = (TextView) foodItem.findViewById(R.id.tv_price);

        View wds = foodItem.findViewById(R.id.wds);
        View ws = foodItem.findViewById(R.id.ws);

        if (food.getNum() == 0) {
            name.setGravity(Gravity.CENTER);
            name.setTextColor(getResources().getColor(R.color.gray));
            name.setText(food.getName());
            name.setTextSize(16);
            num.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
            wds.setVisibility(View.GONE);
            ws.setVisibility(View.GONE);
        } else {
            LogHelper.logInfo("food", "name:" + food.getName());
            name.setText(food.getName());
            num.setText(food.getNum() + "X");
            if (food.getPrice() <= 0) {
                price.setVisibility(View.GONE);
            } else {
                price.setText(coupon.getShow_currency() + food.getPrice() * food.getNum());
            }
        }

        return foodItem;
    }

    /**
     * Builds one row per coupon code, labelled and coloured by the code's status, and as a side
     * effect updates refundState and, for status 8, couponCodes, so callers must reset both before
     * building a batch of rows.
     */
    private View createCouponItemView(final CouponOrder couponOrder, int position) {

        LayoutInflater factory = getLayoutInflater();
        View foodItem = factory.inflate(R.layout.coupon_refound_select_item, null);

        TextView orderNumTitle = (TextView) foodItem.findViewById(R.id.tv_serial_number);
        final TextView refundDetailTitle = (TextView) foodItem.findViewById(R.id.tv_refund_detail);
        TextView orderNum = (TextView) foodItem.findViewById(R.id.tv_number);
        orderNum.setTextSize(15);
        TextView orderState = (TextView) foodItem.findViewById(R.id.tv_state);
        ImageView tags = (ImageView) foodItem.findViewById(R.id.img_tag);
        tags.setVisibility(View.GONE);

        orderNumTitle.setText(getString(R.string.code) + " ");
        orderNum.setText(couponOrder.getCoupon_code());

        // Status to label mapping: 0 available, 1/6/7 used, 2 expired, 3 pending text shown in
        // place of the code, 4 in pending, 5 cancelled, 8 under review, 10 rejected, 9/11 refund
        // sent; any other value leaves the default texts.
        switch (couponOrder.getStatus()) {
            case 0:
                orderState.setText(getString(R.string.available));
                orderState.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
                break;

            case 1:
            case 6:
            case 7:
                orderState.setText(getString(R.string.order_info_used));
                orderNumTitle.setTextColor(getResources().getColor(R.color.order_969696));
                orderNum.setTextColor(getResources().getColor(R.color.order_969696));
                break;

            case 2:
                orderState.setText(getString(R.string.expire));
                orderNumTitle.setTextColor(getResources().getColor(R.color.order_969696));
                orderNum.setTextColor(getResources().getColor(R.color.order_969696));
                break;

            case 3:
                // Value 3 matches none of the refund-button branches, so after such a row only the
                // order state can show the button.
                refundState = 3;
                orderState.setText("");
                orderNum.setText(getString(R.string.order_info_pending));
                orderNumTitle.setTextColor(getResources().getColor(R.color.order_969696));
                orderNum.setTextColor(getResources().getColor(R.color.order_969696));
                break;

            case 4:
                // Value 2 makes the refund button show refund details.
                refundState = 2;
                orderState.setText(getString(R.string.order_info_in_pending));
                orderState.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
                break;

            case 5:
                orderState.setText(getString(R.string.order_info_transac_cancelled));
                orderNumTitle.setTextColor(getResources().getColor(R.color.order_969696));
                orderNum.setTextColor(getResources().getColor(R.color.order_969696));
                break;

            case 8: {
                // Extra top padding with a third as much below leaves room for the refund-detail
                // text shown under the code.
                orderNum.setPadding(0, paddingPx, 0, paddingPx * 1 / 3);
                orderNumTitle.setPadding(paddingPx, paddingPx, 0, paddingPx * 1 / 3);
                // Value 1 makes the refund button offer cancel, and the code joins the list that
                // cancelRefund sends; the list must already exist, which bindData and the
                // refund-success path ensure.
                refundState = 1;
                couponCodes.add(couponOrder.getCoupon_code());
                orderState.setText(getString(R.string.under_review));
                orderState.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
                refundDetailTitle.setVisibility(View.VISIBLE);
                OnClickListener l = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the refund result for this single code within the current order.
                        Intent refundIntent = new Intent(activity, OrderRefundResultActivity.class);
                        refundIntent.putExtra("coupon_code", couponOrder.getCoupon_code());
                        refundIntent.putExtra("orderid", orderId);
                        activity.startActivity(refundIntent);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    }
                };
                refundDetailTitle.setOnClickListener(l);
                orderNum.setOnClickListener(l);
                break;
            }

            case 10:
                orderState.setText(getString(R.string.order_info_rejected));
                orderNumTitle.setTextColor(getResources().getColor(R.color.order_969696));
                orderNum.setTextColor(getResources().getColor(R.color.order_969696));
                break;
            case 9:
            case 11: {
                // Same layout and detail link as a code under review, but grayed out and with no
                // effect on refundState or couponCodes.
                orderNum.setPadding(0, paddingPx, 0, paddingPx * 1 / 3);
                orderNumTitle.setPadding(paddingPx, paddingPx, 0, paddingPx * 1 / 3);
                orderState.setText(getString(R.string.refund_sent));
                orderNumTitle.setTextColor(getResources().getColor(R.color.order_969696));
                orderNum.setTextColor(getResources().getColor(R.color.order_969696));
                refundDetailTitle.setVisibility(View.VISIBLE);
                OnClickListener l = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent refundIntent = new Intent(activity, OrderRefundResultActivity.class);
                        refundIntent.putExtra("coupon_code", couponOrder.getCoupon_code());
                        refundIntent.putExtra("orderid", orderId);
                        activity.startActivity(refundIntent);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    }
                };
                refundDetailTitle.setOnClickListener(l);
                orderNum.setOnClickListener(l);
                break;
            }
        }

        // An is_refund value of 2 on the first code's ticket hides the detail link, the same rule
        // bindData uses to hide the refund button.
        if (order.getCouponList() != null && order.getCouponList().get(0).getCoupon() != null
                && order.getCouponList().get(0).getCoupon().getIs_refund() == 2) {
            refundDetailTitle.setVisibility(View.GONE);
        }

        return foodItem;
    }


    /**
     * Set when the activity is constructed and again in each onResume; onPause reports the time
     * since.
     */
    long pageStartTime = System.currentTimeMillis();

    @Override
    public void onStart(int requestCode) {

    }

    /**
     * Callbacks may come from a worker thread, so UI work is posted with runOnUiThread; an order
     * load shows the error overlay, a cancel request re-enables the refund button and shows a
     * toast.
     */
    @Override
    public void onNetErro(final int requestCode) {
        LogHelper.logDebug(TAG, "onNetErro()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
                if (requestCode == REQUEST_ORDER) {
                    setLoadingState(true, R.drawable.img_cry, getString(R.string.str_common_network_fail));
                } else if (requestCode == REQUEST_REFUND) {
                    refundButton.setClickable(true);
                    ToastUtils.showToast(activity, getString(R.string.str_common_network_fail));
                }
            }
        });
    }

    /**
     * Same split as onNetErro, with a fixed parse-error message instead of the network one.
     */
    @Override
    public void onDataParseErro(final int requestCode) {
        LogHelper.logDebug(TAG, "onDataParseErro()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
                if (requestCode == REQUEST_ORDER) {
                    setLoadingState(true, R.drawable.img_cry, "Data parse erro");
                } else if (requestCode == REQUEST_REFUND) {
                    refundButton.setClickable(true);
                    ToastUtils.showToast(activity, "Data parse erro");
                }
            }
        });
    }

    /**
     * Runs on the UI thread; for REQUEST_ORDER it refreshes the order and redraws, for
     * REQUEST_REFUND it applies the cancel locally without reloading.
     */
    @Override
    public void onSuccesful(final int requestCode, final ResponseData<?> responseData) {
        LogHelper.logDebug(TAG, "onSuccesful()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
                if (requestCode == REQUEST_ORDER) {
                    setLoadingState(false, 0, "");
                    @SuppressWarnings("rawtypes")
                    ResponseData orderDetailResponseData = responseData;
                    // A non-zero code proceeds with the data; a zero code shows the empty-data
                    // overlay and keeps the previous order.
                    if (orderDetailResponseData.getCode() != 0) {
                        if (null != order && null != orderDetailResponseData.getData()) {
                            // Flags a refresh for the caller when the server state differs from
                            // the one passed in, e.g. 3 passed and 4 returned gives true.
                            needRequestAgain = (order.getOrder_state() != ((Order) orderDetailResponseData.getData()).getOrder_state());
                        }
                        // Replaced even when the data is null; bindData then renders nothing
                        // because it checks for a null order.
                        order = (Order) orderDetailResponseData.getData();
                        if (order != null) {
                            business = order.getBusiness();
                        }

                        int state = 0;
                        if (order != null)
                            state = order.getOrder_state();

                        // Same state-7 rule as onCreate, applied to the freshly loaded order.
                        if (business != null && state == 7) {
                            new OrderInfoLoader(OrderInfoActivity.this).start();
                        } else {
                            LogHelper.logDebug(TAG, "onCreate() mBusiness != null || order_state != 7");
                        }

                        bindData();
                    } else {
                        setLoadingState(true, R.drawable.img_cry, "Data is empty");
                    }
                } else if (requestCode == REQUEST_REFUND) {
                    // Restores the refund label and state, then rebuilds every row with a fresh
                    // couponCodes list; each status-8 code becomes 0 and the order state becomes
                    // 3, e.g. statuses [8, 8, 1] become [0, 0, 1] and couponCodes ends up empty.
                    refundButton.setClickable(true);
                    refundButton.setText(getString(R.string.refund));
                    refundState = 0;
                    couponsLayout.removeAllViews();
                    couponCodes = new ArrayList<String>();
                    for (int i = 0; i < order.getCouponList().size(); i++) {
                        final CouponOrder couponOrder = order.getCouponList().get(i);
                        if (couponOrder.getStatus() == 8) { //cancel refund
                            couponOrder.setStatus(0);
                            order.setOrder_state(3);
                        }
                        couponsLayout.addView(createCouponItemView(couponOrder, i));
                    }
                }
            }
        });
    }

    /**
     * Fills every view from the current order and does nothing if there is no order or no coupon;
     * the first code's ticket supplies the header, and it can be called again after a reload.
     */
    private void bindData() {
        if (null != order && !ValidationUtils.isEmpty(order.getCouponList())) {
            CouponOrder couponOrder = order.getCouponList().get(0);
            BusinessTicket coupon = couponOrder.getCoupon();

            // set logo
            if (coupon != null) {

                // An empty URL is used when the ticket has no picture, still passed through the
                // small-size conversion.
                String logoUrl = "";
                if (!StringUtils.isEmpty(coupon.getPic())) {
                    logoUrl = coupon.getPic();
                }
                ImageLoader.getInstance().displayImage(
                        ImageDisplayUtils.getSmallUrl(logoUrl), couponLogo, ImageDisplayUtils.squareLoadingOptions);

                // set coupon name
                couponName.setText(coupon.getTitle());

                // set new price and old price
                if (coupon.getLimit_price() > 0 && coupon.getLimit_num() > 0 && coupon.getLimit_period() > 0) {
                    // The limit price applies only when limit price, count and period are all
                    // positive; otherwise the buy price is shown.
                    newPrice.setText(coupon.getShow_currency() + coupon.getLimit_price());
                } else {
                    newPrice.setText(coupon.getShow_currency() + coupon.getBuy_money());
                }
                oldPrice.setText(coupon.getShow_currency() + coupon.getUse_money());
                // strike through old price
                oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // Cleared first because bindData may run again after a reload.
                foodsLayout.removeAllViews();
                if (!ValidationUtils.isEmpty(coupon.getFoodList())) {
                    for (int i = 0; i < coupon.getFoodList().size(); i++) {
                        BusinessTicket.Food food = coupon.getFoodList().get(i);
                        foodsLayout.addView(createFoodItemView(coupon, food));
                    }
                } else {
                    // With no foods, the list and the view with id textView26 are both hidden.
                    foodsLayout.setVisibility(View.GONE);
                    findViewById(R.id.textView26).setVisibility(View.GONE);
                }


                // set coupon type
                if (StringUtils.isEmpty(coupon.getType()) || !"money".equals(coupon.getType())) {
                    // Only a type of exactly "money" gets the cash label; null, empty or any other
                    // value gets the set label.
                    typeText.setText(getResources().getString(R.string.set_coupon));

                } else {
                    typeText.setText(getResources().getString(R.string.cash_oupon));

                }
            }

            // Reset before building rows so couponCodes holds only status-8 codes from this pass.
            couponCodes = new ArrayList<String>();

            couponsLayout.removeAllViews();
            // True only if every non-null code has status 1; when it stays true and a business is
            // known, share info is fetched.
            boolean isAllFinished = true;
            for (int i = 0; i < order.getCouponList().size(); i++) {
                CouponOrder code = order.getCouponList().get(i);
                if (code == null) {
                    continue;
                }
                couponsLayout.addView(createCouponItemView(code, i));
                if (code.getStatus() != 1) {
                    isAllFinished = false;
                }
            }
            if (isAllFinished) {
                if (business == null) {
                    LogHelper.logDebug(TAG, "setData() mBusiness == null");
                } else {
                    new OrderInfoLoader(this).start();
                }
            }

            // available time
            SimpleDateFormat dteFmt = new SimpleDateFormat("MM.dd.yyyy");

            // The first code's expiry is in seconds and is multiplied by 1000 to get milliseconds
            // for Date.
            availableText.setText(getString(R.string.valid_until) +dteFmt.format(new Date(
                    (long) (couponOrder.getEtm() * 1000.0))));


            // Evaluated after the rows loop because that loop sets refundState; e.g. state 5 with
            // refundState 0 shows refund details.
            int state = order.getOrder_state();

            if (state == 3 && refundState == 0) {//has consume,can refund
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setBackgroundResource(R.drawable.sl_login_btn_bg);
                refundButton.setText(getString(R.string.refund));
                refundButton.setBackgroundResource(R.drawable.sl_login_btn_bg);
            } else if (state == 4 || refundState == 1) { // refunding, cancel
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setBackgroundResource(R.drawable.sl_praise_layout_bg);
                refundButton.setText(getString(R.string.str_common_cancel));
                refundButton.setBackgroundResource(R.drawable.sl_login_btn_bg);
            } else if (state == 5 || refundState == 2) { // refund, detail
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setBackgroundResource(R.drawable.sl_praise_layout_bg);
                refundButton.setText(getString(R.string.refund_detail));
                refundButton.setBackgroundResource(R.drawable.sl_login_btn_bg);
            } else {
                refundButton.setVisibility(View.GONE);
            }

            if (order.getCouponList() != null && order.getCouponList().get(0).getCoupon() != null
                    && order.getCouponList().get(0).getCoupon().getIs_refund() == 2) {
                // An is_refund value of 2 on the first ticket hides the button whatever branch
                // chose above.
                refundButton.setVisibility(View.GONE);
            }

            // set Business name/business address
            Business business = order.getBusiness();
            if (business != null) {
                shopName.setText(business.getName());

                shopAddress.setText(business.getLocation());
                LocationPoint mapCenterPoint = LocationDbService
                        .getInstance(activity).getGpsLocation();
                // Distance is written only inside the located city; otherwise the shop distance
                // text keeps its previous value.
                if (LocationConstant.isInLocatedCity()) {
                    if (mapCenterPoint == null || business == null || StringUtils.isEmpty(business.getLat())) {
                        // No GPS fix or no shop latitude shows the fixed text 300m, the same text
                        // used when parsing coordinates fails.
                        shopDistance.setText("300m");
                    } else {
                        try {
                            DecimalFormat df = new DecimalFormat("##");
                            // Takes longitude before latitude for both points; the thresholds
                            // below treat the result as meters.
                            double distance = GeoUtils.greatCircleDistance(
                                    Double.valueOf(mapCenterPoint.getLongitude()),
                                    Double.valueOf(mapCenterPoint.getLatitude()),
                                    Double.valueOf(business.getLng()),
                                    Double.valueOf(business.getLat()));
                            // DecimalFormat "##" drops the fraction with half-even rounding: 2600
                            // gives 3km, 450 gives 450m, 80 gives <100m, and exactly 1000 gives
                            // 1000m.
                            if (distance > 1000) {// 如果距离大于1公里
                                String dis = df.format(distance / 1000);
                                shopDistance.setText(dis + "km");
                            } else if (distance < 100) {// 如果距离小于100米
                                shopDistance.setText("<100m");
                            } else {
                                String dis = df.format(distance);
                                shopDistance.setText(dis + "m");
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            shopDistance.setText("300m");
                        }

                    }
                }

            } else {
                shopDistance.setText("");
            }

            // The order number is shown in this text view.
            couponCodeText.setText(order.getOrder_number());

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy, HH:mm");

            // The order date is used directly as milliseconds, unlike the expiry above, which is
            // in seconds.
            couponTimeText.setText(dateFormat.format(new Date(order.getOrder_date())));

            // Counts every list entry, including null ones skipped when rows were built.
            int num = order.getCouponList().size();
            tvCouponNum.setText(num + "");
            double oldTotal = 0;

            // Sums the face value of every code's ticket, e.g. two codes worth 20 each give 40.
            for (CouponOrder co : order.getCouponList()) {
                BusinessTicket t = co.getCoupon();
                if (t != null) {
                    oldTotal += t.getUse_money();
                }
            }

            // The total text is set only when the order has goods.
            if (order.getGoodsList() != null && order.getGoodsList().size() > 0) {
                tvTotalMoney.setText(order.getCurrency() + AppUtils.formatTwoDecimals(oldTotal));
            }

            // act_price is divided by 100 before display, e.g. 3500 gives 35; with the 40 total
            // above the saved amount is 5.
            double act = order.getAct_price() / 100;
            tvEconomize.setText(order.getCurrency() + AppUtils.formatTwoDecimals(oldTotal - act));
            tvActPay.setText(order.getCurrency()
                    + AppUtils.formatTwoDecimals(act));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports action 125 with the time on page since pageStartTime and, in the extra JSON, whether
     * the share button was visible ("1") or not ("0").
     */
    @Override
    protected void onPause() {
        super.onPause();
        long currentTimeMillis = System.currentTimeMillis();
        // log
        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setActid(125);
        logDetail.setUid(CSConstants.contact.getUid());
        logDetail.setTtm(currentTimeMillis - pageStartTime);
        JSONObject obj = new JSONObject();
        try {
            if(shareButton.getVisibility() == View.VISIBLE) {
                obj.put("share", "1");// 1: have  share button  0: no share button
            } else {
                obj.put("share", "0");// 1: have  share button  0: no share button
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDetail.setOther(obj.toString());
        logDetail.setStm(pageStartTime);
        logDetail.setEtm(currentTimeMillis);
        LogReporter.report(getApplicationContext(), logDetail);
    }

    @Override
    public void onBackPressed() {
        // Returns needRequestAgain the same way as the back view, so both ways out tell the caller
        // whether to refresh.
        Intent intent = new Intent();
        intent.putExtra("needRequestAgain", needRequestAgain);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
        super.onBackPressed();
    }

    /**
     * Fetches share info off the main thread and posts it to the activity's handler; the weak
     * reference does not keep a finished activity alive, and business must be non-null at run time
     * since it is read without a check.
     */
    private static class OrderInfoLoader extends Thread {
        private WeakReference<OrderInfoActivity> activityRef = null;

        public OrderInfoLoader(OrderInfoActivity context) {
            activityRef = new WeakReference<OrderInfoActivity>(context);
        }

        @Override
        public void run() {
            OrderInfoActivity activity = activityRef.get();
            // Skips the fetch when the activity is gone or the share dialog was already shown for
            // this visit.
            if (activity != null && !activity.shareDialogShown) {
                // The network call runs on this background thread; uid, business id, order id and
                // pay type are all sent as strings.
                JSONObject shareInfoJson = ProducerWebService.getShareEventInfo("0", 1, AppApplication.getInstance(activity).getAddressBookDoc().getCurrentUid() + "", activity.business.getBusinessId() + "", activity.orderId, "" + activity.payType);
                // The message targets the main-thread handler, so sendToTarget delivers the JSON
                // to handleMessage on the UI thread.
                Message msg = activity.handler.obtainMessage();
                msg.what = MSG_LOAD_SHARE_INFO;
                msg.obj = shareInfoJson;
                msg.sendToTarget();
            }
        }
    }


}
