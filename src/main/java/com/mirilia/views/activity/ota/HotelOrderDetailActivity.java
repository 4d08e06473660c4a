/*
 * Shows the details of one hotel order, fetched by the order id passed in the launching intent.
 * onCreate sets up the views, shows a loading indicator and starts a GETHOTELORDERDETAIL request
 * on a worker thread; the parsed response is stored in orderResponse and its result code is posted
 * to resultHandler, which binds the first order into the views on the main thread. Each onResume
 * also starts a credit info lookup that reports to cardHandler; since the two replies can arrive
 * in either order, the card list is kept in cards and replayed after binding. Taps toggle a refund
 * panel with a dim background, open popups or the dialer, and onPause reports the time spent on
 * screen.
 */
package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.ota.HotelOrderBean;
import com.mirilia.model.ota.HotelOrderDetailBean;
import com.mirilia.model.ota.OtaOrderInfoReqBean;
import com.mirilia.model.ota.OtaOrderInfoResBean;
import com.mirilia.model.ota.UserInfoBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.popup.HotelOrderPopup;
import com.mirilia.views.common.popup.RoomDetailPopup;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.webservice.task.GetUserCreditInfoThread;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/**
 * 酒店订单详情页
 */
public class HotelOrderDetailActivity extends MangerActivity implements View.OnClickListener, RequestCallback {

    private TextView orderCodeText;//酒店确认码
    private TextView totalMoneyText; //总金额
    private TextView orderTimeText; //预订日期
    private TextView roomNameText;
    private TextView bedInfoText;
    private TextView breakfastText;
    private TextView acceptCustomText;
    private TextView shopNameText;
    private TextView shopAddressText;
    private TextView shopDistanceText;
    private TextView moneyText;
    private TextView amountText;
    private TextView accountText;
    private TextView refundDateText;
    private TextView roomCountText;
    private TextView roomSizeText;
    private TextView determineText;
    private TextView timeText;
    private TextView phoneText;
    private TextView emailText;
    private TextView remarksText;
    private TextView stateText;
    private RelativeLayout roomLayout;
    private LinearLayout guestContainer;
    private LinearLayout backgroundWindow;
    private LinearLayout refundLayout;
    private LoadingIndicator loadingHelper;
    private LocationDbService accountProvider;
    private HotelOrderPopup detailPopup;
    private RoomDetailPopup shareDialog;

    private SimpleDateFormat dateFormat;
    /**
     * Amounts are divided by 100 before formatting and always show two decimals, so a value of
     * 12345 displays as 123.45.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private View networkErrorView;
    private View loadingView;
    /**
     * Written on the worker thread in onSuccess and read on the main thread in bindOrderDetail,
     * which runs only after resultHandler receives result 1.
     */
    private BaseResponseBean<OtaOrderInfoResBean> orderResponse;
    private ImageView networkErrorIcon;
    /**
     * Stays null until bindOrderDetail runs, so cardHandler and the click handlers check it before
     * use.
     */
    private HotelOrderBean order;
    private HotelOrderDetailBean orderDetail;
    private String orderId;
    private List<UserInfoBean> guests;
    /**
     * Last card list received by cardHandler, kept so resultHandler can apply it again once the
     * order has loaded.
     */
    private ArrayList<CardBean> cards;
    /**
     * Reset in onResume; onPause reports the time elapsed since then.
     */
    long launchTime = System.currentTimeMillis();
    /**
     * Created on the main thread with no looper given, so its messages are handled on the main
     * thread. It expects what 1 with a HashMap whose card list is under the key "List".
     */
    private Handler cardHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    HashMap<String, ArrayList<CardBean>> resultInfos = (HashMap<String, ArrayList<CardBean>>) message.obj;
                    // The list is stored even when no order is loaded yet, so resultHandler can
                    // replay it later.
                    cards = resultInfos.get("List");
                    if (cards != null) {
                        for (int i = 0; i < cards.size(); i++) {
                            CardBean card = cards.get(i);
                            // Cards are matched to the order by customer id. If the credit lookup
                            // returns before the order detail has loaded, order is still null and
                            // nothing is filled in here; the cards are applied again once the
                            // order detail has loaded.
                            if (order != null && card.getCustomerId().equals(order.getCustomer_id())) {
                                // The amount is act_price divided by 100 with the order's rate
                                // code in front, the same value bindOrderDetail puts in the money
                                // text.
                                Double actPrice = Double.valueOf(order.getAct_price());
                                amountText.setText(order.getRatecode() + priceFormat.format(actPrice / 100));
                                accountText.setText(getResources().getString(R.string.credit_card) + "(****" + order.getCredit_last4() + ")");
                                try {
                                    // The refund deadline is refund_time plus 7 days in seconds
                                    // (604800); for example a refund_time of 1000 gives 605800,
                                    // then formatted as dd.MM.yyyy. Any failure here leaves the
                                    // refund date text unchanged.
                                    int timeStamp2 = order.getRefund_time() + 7 * 24 * 60 * 60;
                                    refundDateText.setText(getResources().getString(R.string.order_refund_before_date, DateUtils.formatTimestamp("" + timeStamp2, "dd.MM.yyyy")));
                                } catch (Exception e) { }
                            }
                        }
                    }
                    break;
            }
        }
    };
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what carries the server result code sent from requestOrderDetail. 1 binds the data
            // and 0 shows the network error view. Other codes are treated as a failure and also
            // show the network error view.
            switch (msg.what) {
                case 1: //获取酒店订单详情请求成功
                    // The loading indicator is hidden on every outcome before the success or error
                    // view is shown.
                    loadingHelper.hide();
                    bindOrderDetail();//绑定数据
                    if (cards != null) {
                        // The cached cards are wrapped in the same "List" map the credit lookup
                        // sends and posted to cardHandler, so the account and refund fields are
                        // filled now that order is set; the message is handled after this one
                        // returns.
                        HashMap<String, ArrayList<CardBean>> cached = new HashMap<String, ArrayList<CardBean>>();
                        cached.put("List", cards);
                        cardHandler.obtainMessage(1, cached).sendToTarget();
                    }
                    break;
                case 0:
                    loadingHelper.hide();
                    networkErrorView.setVisibility(View.VISIBLE);
                    break;
                default:
                    loadingHelper.hide();
                    networkErrorView.setVisibility(View.VISIBLE);
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * 跳转 酒店订单详情页
     */
    public static void openOrderDetail(Activity activity, String orderID) {
        Intent i = new Intent(activity, HotelOrderDetailActivity.class);
        i.putExtra("orderId", orderID);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_order_detail);

        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);

        // Loads the animated network error image shown when the request fails.
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.network_error_gif))
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(this.networkErrorIcon);

        // Used only for the order time, which is formatted as month, day, year and 24 hour time.
        this.dateFormat = DateUtils.getFormat("MM.dd.yyyy, HH:mm");
        Intent i = getIntent();
        orderId = i.getStringExtra("orderId");

        //初始化
        accountProvider = LocationDbService.getInstance(HotelOrderDetailActivity.this);
        detailPopup = new HotelOrderPopup(HotelOrderDetailActivity.this);
        shareDialog = new RoomDetailPopup(HotelOrderDetailActivity.this, false);
        // When the order popup is dismissed, its callback hides the dim background that onClick
        // showed with it.
        detailPopup.setCallback(new BackgroundHideListener());

        // initViews must run first because it creates loadingHelper, which is shown on the next
        // line.
        initViews();
        loadingHelper.show();
        requestOrderDetail(orderId);//请求用户酒店订单详情
    }

    private void initViews() {
        AppToolbar toolbar = (AppToolbar) findViewById(R.id.toolbar_ota_order_detail);
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
            @Override
            public void onRightClick() {}
            @Override
            public void onTitleClick() {}
        });
        // Each of these views dispatches to onClick by its id.
        findViewById(R.id.ll_Detail).setOnClickListener(this);
        findViewById(R.id.ll_See).setOnClickListener(this);
        findViewById(R.id.rl_shop_body).setOnClickListener(this);
        findViewById(R.id.img_cancel).setOnClickListener(this);
        findViewById(R.id.img_call).setOnClickListener(this);

        networkErrorView = findViewById(R.id.layout_ay_ota_order_detail_network_error);
        loadingView = findViewById(R.id.layout_ay_ota_order_detail_network_loading);
        // The loading indicator is tied to the loading layout, which covers the page until
        // resultHandler hides it.
        loadingHelper = new LoadingIndicator(this, R.id.layout_ay_ota_order_detail_network_loading);

        moneyText = (TextView) findViewById(R.id.tv_money);
        shopNameText = (TextView) findViewById(R.id.tv_shop_name);
        shopAddressText = (TextView) findViewById(R.id.tv_shop_address);
        shopDistanceText = (TextView) findViewById(R.id.tv_shop_distance);
        timeText = (TextView) findViewById(R.id.tv_Time);
        roomCountText = (TextView) findViewById(R.id.tv_Nmber_of_room);
        roomSizeText = (TextView) findViewById(R.id.tv_Size);
        breakfastText = (TextView) findViewById(R.id.tv_BraekFast);
        roomNameText = (TextView) findViewById(R.id.tv_room_nameeng);
        bedInfoText = (TextView) findViewById(R.id.tv_without);
        acceptCustomText = (TextView) findViewById(R.id.tv_only);
        orderCodeText = (TextView) findViewById(R.id.tv_ota_code);
        orderTimeText = (TextView) findViewById(R.id.tv_ota_time);
        totalMoneyText = (TextView) findViewById(R.id.tv_total_money);
        determineText = (TextView) findViewById(R.id.tv_Determine);
        stateText = (TextView) findViewById(R.id.tv_State);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        emailText = (TextView) findViewById(R.id.tv_Emial);
        remarksText = (TextView) findViewById(R.id.tv_Pemarks);
        amountText = (TextView) findViewById(R.id.tv_amount);
        accountText = (TextView) findViewById(R.id.tv_account);
        refundDateText = (TextView) findViewById(R.id.tv_date);

        guestContainer = (LinearLayout) findViewById(R.id.ll_Guest);
        backgroundWindow = (LinearLayout) findViewById(R.id.ll_bgwindow);
        refundLayout = (LinearLayout) findViewById(R.id.ll_refund);
        roomLayout = (RelativeLayout) findViewById(R.id.room);
        // The dim background is clickable so tapping it closes the refund panel.
        backgroundWindow.setOnClickListener(this);
    }

    //绑定酒店订单详情
    private void bindOrderDetail() {
        // Only the first order of the returned list is shown, so the list is expected to be
        // non-empty.
        order = orderResponse.getCommand().getGETHOTELORDERDETAIL().getHotelOrderList().get(0);

        //订单状态
        int status;
        // A status that is not a number becomes -1 and falls to the default case, which leaves
        // both status texts as the layout defines them. 8 shows the reserving texts, 9 the
        // confirmed texts and 10 the refunded texts.
        try {
            status = Integer.parseInt(order.getOrder_status());
        } catch (NumberFormatException e) {
            status = -1;
        }
        switch (status) {
            case 8:
                determineText.setText(getResources().getString(R.string.hotel_Reserving));
                stateText.setText(getResources().getString(R.string.hotel_Reserving_tv));
                break;
            case 9:
                determineText.setText(getResources().getString(R.string.hotel_confirmed));
                stateText.setText(getResources().getString(R.string.hotel_schedule_tv));
                break;
            case 10:
                determineText.setText(getResources().getString(R.string.hotel_refunded));
                stateText.setText(getResources().getString(R.string.hotel_refund_tv));
                break;
            default:
                break;
        }

        //金额及日期
        try {
            // Any parse failure in this block skips the lines after it; for example a non-numeric
            // sale_price leaves the money, total and order time texts all unset.
            Double price = Double.valueOf(order.getSale_price());
            Double reducedPrice = Double.valueOf(order.getAct_price());
            // append keeps the label text already in the view and adds the paid amount after it;
            // the total uses the sale price.
            moneyText.append(order.getRatecode() + priceFormat.format(reducedPrice / 100));
            totalMoneyText.setText(order.getRatecode() + priceFormat.format(price / 100));
            // order_time is read as a count of milliseconds, since Date takes milliseconds.
            orderTimeText.setText(dateFormat.format(new Date(Long.parseLong(order.getOrder_time()))));
        } catch (Exception e) {}

        orderCodeText.setText(order.getOrder_id());//确认码
        roomCountText.append(order.getGoods_num());//房间数量
        shopNameText.setText(order.getGoods_name());//商户名称

        //酒店详情
        Type orderDetailType = new TypeToken<HotelOrderDetailBean>() {
        }.getType();
        // goods_detail holds a second JSON document inside the order; if it parses to null, every
        // block below guarded by orderDetail is skipped.
        orderDetail = new Gson().fromJson(order.getGoods_detail(), orderDetailType);

        if (orderDetail != null && orderDetail.getHotelinfo() != null) {
            shopAddressText.setText(orderDetail.getHotelinfo().getAdresseng());//商户地址
            // When pinyin is "11" the accepted guest line is always hidden; otherwise it shows
            // only when acceptcustom is not empty.
            if (!"11".equals(orderDetail.getHotelinfo().getPinyin())) {
                if (StringUtils.isEmpty(orderDetail.getHotelinfo().getAcceptcustom())) {
                    acceptCustomText.setVisibility(View.GONE);
                } else {//接受的客人信息
                    acceptCustomText.setVisibility(View.VISIBLE);
                    acceptCustomText.setText(getString(R.string.not_accept) + " " + orderDetail.getHotelinfo().getAcceptcustom());
                }
            } else {
                acceptCustomText.setVisibility(View.GONE);
            }

            //计算距离
            if (LocationConstant.isInLocatedCity()) {
                try {
                    LocationPoint userLocation = accountProvider.getGpsLocation();
                    DecimalFormat distanceFormat = new DecimalFormat("##");
                    // The user's longitude and latitude come first, then the hotel's jingdu and
                    // weidu in the same order. The result is treated as meters.
                    double distance = GeoUtils.greatCircleDistance(Double.valueOf(userLocation.getLongitude()),
                            Double.valueOf(userLocation.getLatitude()),
                            Double.valueOf(orderDetail.getHotelinfo().getJingdu()),
                            Double.valueOf(orderDetail.getHotelinfo().getWeidu()));

                    // Distances over 1000 become whole kilometers, so 2345.6 gives "2km"; under
                    // 100 gives "<100m"; anything from 100 to exactly 1000 shows whole meters, so
                    // 456.7 gives "457m" and 1000 gives "1000m". Any exception, such as a missing
                    // location or a coordinate that is not a number, leaves the distance text
                    // unchanged.
                    if (distance > 1000.0) {//计算得到的距离转换成公里
                        String newStr = distanceFormat.format(distance / 1000);
                        shopDistanceText.setText(newStr + "km");
                    } else if (distance < 100.0) {
                        shopDistanceText.setText("<100m");
                    } else {//距离
                        String newStr = distanceFormat.format((distance));
                        shopDistanceText.setText(newStr + "m");
                    }
                } catch (Exception e) { }
            } else {
                shopDistanceText.setText("");
            }
        }

        if (orderDetail != null) {
            // Check-in and check-out dates arrive as MM-dd-yyyy, are turned into second timestamps
            // and formatted back as MM.dd.yyyy, joined by "~" and followed by the night count and
            // its label.
            long checkInTime = Long.valueOf(DateUtils.parseToTimestampSeconds(orderDetail.getCheck_in(), "MM-dd-yyyy"));
            long checkOutTime = Long.valueOf(DateUtils.parseToTimestampSeconds(orderDetail.getCheck_out(), "MM-dd-yyyy"));
            timeText.append(DateUtils.formatTimestamp("" + checkInTime, "MM.dd.yyyy") + "~" + DateUtils.formatTimestamp("" + checkOutTime, "MM.dd.yyyy") +
                    "  " + orderDetail.getNight() + getResources().getString(R.string.hotel_Number_of_days));//入住、离开时间

            // The remark view is made visible only when there is a non-empty remark; otherwise it
            // keeps the visibility set in the layout.
            if (orderDetail.getRemark() != null && !TextUtils.isEmpty(orderDetail.getRemark())) {//酒店备注
                remarksText.setVisibility(View.VISIBLE);
                remarksText.append(orderDetail.getRemark());
            }
        }

        if (orderDetail != null && orderDetail.getRoominfo() != null) {
            roomNameText.setText(orderDetail.getRoominfo().getNameeng());//房间名称
            // The breakfast count is turned into a string by concatenation, and the same string is
            // reused in the combined "count/bed type" line below.
            String breakfastCount = orderDetail.getRoominfo().getIncludebreakfastqty2() + "";//早餐
            breakfastText.setText(getString(R.string.ota_breakfast) + breakfastCount);
            String bedType = orderDetail.getRoominfo().getBedtype();//床型
            bedInfoText.setText(breakfastCount + "/" + bedType);
            roomSizeText.append(bedType);//床型
        }

        Type guestListType = new TypeToken<List<UserInfoBean>>() {
        }.getType();
        // user_info is a JSON list of guests; with no detail it stays null and Gson returns null,
        // so the guest block is skipped.
        String rurl = orderDetail != null ? orderDetail.getUser_info() : null;
        guests = new Gson().fromJson(rurl, guestListType);
        if (guests != null && guests.size() > 0) {
            // Phone and email are taken only from the first guest.
            phoneText.append(guests.get(0).getTel());
            emailText.append(guests.get(0).getEmail());
            // Each guest gets its own inflated row numbered from 1, for example "1:First Last".
            for (int k = 0; k < guests.size(); k++) {
                View view = LayoutInflater.from(this).inflate(R.layout.guest_item, null);
                TextView guestInfoText = (TextView) view.findViewById(R.id.tv_Guest);
                guestInfoText.append((k + 1) + ":" + guests.get(k).getFirst_name() + " " + guests.get(k).getLast_name());
                guestContainer.addView(view);
            }
        }
    }

    @Override
    public void onStart(int requestCodes) {
    }
    @Override
    public void onNetErro(int requestCode) {
    }
    @Override
    public void onDataParseErro(int requestCode) {
    }
    @Override
    public void onSuccesful(int requestCode, ResponseData<?> obj) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.img_call://点击拨号
                if (orderDetail != null && orderDetail.getHotelinfo() != null) {
                    // ACTION_DIAL opens the dialer with the hotel's central number filled in and
                    // does not place the call itself.
                    Uri uri2 = Uri.parse("tel:" + orderDetail.getHotelinfo().getCentraltel());
                    Intent it = new Intent(Intent.ACTION_DIAL, uri2);
                    startActivity(it);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
                break;

            case R.id.ll_Detail://点击详情
                if (order == null) {
                    break;
                }
                // A refunded order (status "10") toggles the inline refund panel together with the
                // dim background. Any other status opens the detail popup anchored to the room
                // layout, and BackgroundHideListener hides the dim background when it closes.
                if ("10".equals(order.getOrder_status())) {
                    if (refundLayout.getVisibility() == View.GONE) {
                        refundLayout.setVisibility(View.VISIBLE);
                        backgroundWindow.setVisibility(View.VISIBLE);
                    } else {
                        refundLayout.setVisibility(View.GONE);
                        backgroundWindow.setVisibility(View.GONE);
                    }
                } else {
                    detailPopup.show(roomLayout, order);
                    backgroundWindow.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.img_cancel://点击退款取消
                // Visibility is decided by the dim background, and the refund panel is set to
                // match it.
                if (backgroundWindow.getVisibility() == View.GONE) {
                    refundLayout.setVisibility(View.VISIBLE);
                    backgroundWindow.setVisibility(View.VISIBLE);
                } else {
                    refundLayout.setVisibility(View.GONE);
                    backgroundWindow.setVisibility(View.GONE);
                }
                break;

            case R.id.ll_See://点击查看
                shareDialog.show(HotelOrderDetailActivity.this, order, roomLayout);
                // Dims the whole window to half opacity while the room detail popup is shown.
                ScreenUtils.setWindowAlpha(this, 0.5f);
                break;

            case R.id.ll_bgwindow:
                // A GONE view receives no clicks, so this tap normally comes from a visible
                // background and hides both views.
                if (backgroundWindow.getVisibility() == View.GONE) {
                    refundLayout.setVisibility(View.VISIBLE);
                    backgroundWindow.setVisibility(View.VISIBLE);
                } else {
                    refundLayout.setVisibility(View.GONE);
                    backgroundWindow.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        launchTime = System.currentTimeMillis();
        // The credit lookup runs on every resume, so returning to the screen refreshes the card
        // fields through cardHandler. It uses the current user id from the application's address
        // book.
        GetUserCreditInfoThread thread = new GetUserCreditInfoThread(
                this, String.valueOf(AppApplication.getInstance(
                getApplicationContext()).getAddressBookDoc().getCurrentUid()), cardHandler);
        thread.start();
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open refund panel; only when it is already closed does the
            // activity finish.
            if (refundLayout.getVisibility() == View.VISIBLE) {
                refundLayout.setVisibility(View.GONE);
                backgroundWindow.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports action 128 with the start time, the end time and the time spent in milliseconds;
        // for example a resume at 1000 and a pause at 4000 report 3000.
        long endTime = System.currentTimeMillis();
        LogObj.LogDetail detail = new LogObj.LogDetail();
        detail.setActid(128);
        detail.setUid(CSConstants.contact.getUid());
        detail.setTtm(endTime - launchTime);
        detail.setStartTime(launchTime);
        detail.setEtm(endTime);
        LogReporter.report(this.getApplicationContext(), detail);
    }

    /**
     * 请求用户酒店订单详情
     */
    private void requestOrderDetail(final String orderId) {

        // 1.封装请求参数
        BaseRequestBean<OtaOrderInfoReqBean> requestParams = new BaseRequestBean<OtaOrderInfoReqBean>();
        // The command order lists one command, so the command count taken from the array length is
        // 1.
        requestParams.setCommandOrder(new String[]{"GETHOTELORDERDETAIL"});
        requestParams.setCommandNum(requestParams.getCommandOrder().length);
        requestParams.setCommand(new OtaOrderInfoReqBean());
        // GetHotelOrderDetail is an inner class, so it is created through the command object that
        // holds it.
        OtaOrderInfoReqBean.GetHotelOrderDetail root = requestParams.getCommand().new GetHotelOrderDetail();
        root.setOrder_id(orderId);
        requestParams.getCommand().setGETHOTELORDERDETAIL(root);
        // The request is serialized on the calling thread before the work is handed to the worker.
        final String requestJson = new Gson().toJson(requestParams);

        // 2.发起请求
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Posts the JSON to the OTA URL of the currently active domain; the callbacks
                // below report back only through resultHandler.
                HttpClient2.postJson(DomainCache.getActiveDomain().getOtaUrl().toString(), requestJson, new HttpCallback() {
                    @Override
                    public void onSuccess(String value) {
                        LogHelper.logSafely("" + value);
                        // 3.解析数据
                        Type type = new TypeToken<BaseResponseBean<OtaOrderInfoResBean>>() {
                        }.getType();
                        // A response that Gson parses to null is reported as failure 0 below.
                        orderResponse = new Gson().fromJson(value, type);
                        if (orderResponse != null) {
                            // 4.记录服务器时间戳
                            if (orderResponse.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(orderResponse.getUnixTime());
                            }

                            if (orderResponse.getCommand().getGETHOTELORDERDETAIL().getResult() == 1) {
                            }

                            // The command's result code becomes the message code: 1 binds the
                            // order and any other value shows the network error view.
                            resultHandler.sendEmptyMessage(orderResponse.getCommand().getGETHOTELORDERDETAIL().getResult());
                        } else {
                            resultHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                    }

                    public void onFailure() {
                        // Every failure path posts 0, which hides the loading indicator and shows
                        // the network error view.
                        resultHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {

                        resultHandler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loading indicator when the activity is destroyed, in case the request never
        // finished.
        if (loadingHelper != null) {
            loadingHelper.hide();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hides the dim background when the order popup reports that it was dismissed.
     */
    class BackgroundHideListener implements HotelOrderPopup.DismissCallback {
        @Override
        public void onDismissed() {
            backgroundWindow.setVisibility(View.GONE);
        }
    }
}
