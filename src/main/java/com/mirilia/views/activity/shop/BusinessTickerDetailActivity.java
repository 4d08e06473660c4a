/*
 * Shows the details of one group-buy voucher, fetched by the id passed in the launching intent,
 * and lets the user buy it, open the shop's location, dial the shop or open other offers from the
 * same shop. onCreate sends the request, and onSuccesful stores the returned Business and calls
 * fillTicketData, which fills every section from the first ticket in the business's list. When
 * that ticket has a limited-time price, a Timer counts down once per second and posts each value
 * to countdownHandler, which updates the clock on the main thread. When the count reaches zero,
 * the handler shows a dialog and then switches the page back to the regular price. Scrolling fades
 * in the title bar and shows or hides a floating buy bar, and every onResume reports the time
 * since the last onPause to the log reporter.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.account.CustomerMovementManager;
import com.mirilia.account.PromotionFilter;
import com.mirilia.activity.R;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.TagsLocationActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.SubmitOrderActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.MyOnTouchScrollView;
import com.mirilia.webservice.shop.ShopWebService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Describe:团购券详情页面
 */
public class BusinessTickerDetailActivity extends MangerActivity implements
        RequestCallback {

    /**
     * Kept so anonymous listeners and runnables can pass the activity as a Context, because inside
     * them this refers to the inner class.
     */
    private Activity activity = this;
    private String logTag = "BusinessTickerDetailActivity";
    private RelativeLayout titleLayout;
    private TextView titleTextView;
    private RelativeLayout shopBodyLayout;
    private TextView shopAddressText;
    private TextView shopDistanceText;
    private ImageView callImage;
    private MyOnTouchScrollView scrollView;
    private TextView priceOffText;
    private TextView priceBeforeText;
    private TextView leftNumText;
    private TextView boughtNumText;
    private ImageView boughtImage;
    private TextView priceNowText;
    private ImageView yelpPicture;
    private TextView yelpNameText;
    private TextView yelpTypeText;
    private LinearLayout groupPurchaseBody;
    private LinearLayout tuanDdLayout;
    private TextView lifeDateText;
    private TextView lifeTimeText;
    private LinearLayout useRuleLayout;
    private LinearLayout othersBodyLayout;
    private LinearLayout othersLayout;
    private LinearLayout buyOtherLayout;
    private TextView daysText;
    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;
    /**
     * Scroll thresholds in pixels, set in onCreate: topHeight is the scroll distance over which
     * the title bar fades in, and offsetHeight is added to it to find where the floating buy bar
     * appears.
     */
    float topHeight = 0;
    float offsetHeight = 0;
    private Button buyNowButton;
    private LinearLayout errorLayout;
    private Button backButton;

    private LoadingIndicator loadingDialog;
    /**
     * Options for the voucher picture, which use one placeholder for loading, empty URIs and
     * failures, and cache in memory and on disk.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_public_def_load_rectangle)
            .showImageForEmptyUri(R.drawable.img_public_def_load_rectangle)
            .showImageOnFail(R.drawable.img_public_def_load_rectangle).cacheInMemory(true)
            .cacheOnDisk(true).build();

    /**
     * Timer running the limited-time countdown, and null when no countdown is running; it is
     * cancelled by the back button and in onDestroy.
     */
    private Timer countdownTimer;
    private TextView dayLabelText;
    private TextView currencyText;
    private TextView boughtText;
    private TextView currencyFloatText;
    private TextView priceNowFloatText;
    private TextView priceBeforeFloatText;
    private TextView leftNumFloatText;
    private LinearLayout buyOtherFloatLayout;
    private TextView saleEndTimeFloatText;
    private Button buyNowFloatButton;
    private LinearLayout bottomBuyFloatLayout;
    private LinearLayout moventBuyLayout;
    private TextView moventBuyRuleText;
    private TextView moventBuyTitleText;
    private LinearLayout moventBuyFloatLayout;
    private TextView moventBuyRuleFloatText;
    private TextView moventBuyTitleFloatText;
    private ImageView errorImage;

    /**
     * This holds the most recently created instance until that instance is destroyed.
     */
    public static Activity currentActivity;

    /**
     * Voucher id read from the intent extra "businessTicker_id", or -1 when the extra is missing.
     */
    private int businessTickerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setContentView(R.layout.coupon_group_detail);
        // 106dp and 80dp converted to pixels. At a density of 3 these are 318 and 240 px, so the
        // floating buy bar appears once the page has scrolled 558 px.
        topHeight = ScreenUtils.dipToPx(getApplicationContext(), 106);
        offsetHeight = ScreenUtils.dipToPx(getApplicationContext(), 80);

        initViews();
        // A missing extra gives -1. This fails the check below, so with a network present no
        // request is sent and no error layout is shown.
        businessTickerId = getIntent().getIntExtra(
                "businessTicker_id", -1);

        if (NetworkUtils.isNetworkConnected(activity)) {
            if (businessTickerId > 0) {
                loadingDialog.show();
                ShopWebService webService = new ShopWebService(this);
                // Request code 1 is the only code onSuccesful handles, so the two must match.
                webService.requestBusinessCoupon(businessTickerId, 1);
            }
        } else {
            // With no network, the title bar is shown at once as an opaque red bar with white
            // text, and the error layout is shown in place of the content.
            if (business != null) {
                titleTextView.setText(business.getName());
            }
            titleLayout.setVisibility(View.VISIBLE);
            titleTextView.setTextColor(Color.argb(255, 255, 255, 255));
            titleLayout
                    .setBackgroundColor(Color.argb(255, 240, 40, 50));
            errorLayout.setVisibility(View.VISIBLE);
        }

    }

    ;

    /**
     * Binds every view and wires the click and scroll listeners. The title bar stays hidden until
     * the first scroll event, and the discount-rule layouts stay hidden until fillTicketData finds
     * matching discount data.
     */
    private void initViews() {
        errorImage = (ImageView) findViewById(R.id.error_image);
        // Glide plays the network-error animation as a GIF and caches the source data on disk.
        Glide.with(this).load(R.drawable.network_error_gif).asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleLayout = (RelativeLayout) findViewById(R.id.titlelayout);
        titleLayout.setVisibility(View.GONE);
        titleTextView.setFocusable(true);
        titleTextView.setFocusableInTouchMode(true);
        titleTextView.requestFocus();

        shopBodyLayout = (RelativeLayout) findViewById(R.id.rl_shop_body);
        shopBodyLayout.setOnClickListener(clickListener);
        shopAddressText = (TextView) findViewById(R.id.tv_shop_address);
        shopDistanceText = (TextView) findViewById(R.id.tv_shop_distance);
        callImage = (ImageView) findViewById(R.id.img_call);
        callImage.setOnClickListener(clickListener);

        errorLayout = (LinearLayout) findViewById(R.id.error);

        loadingDialog = new LoadingIndicator(this);
        scrollView = (MyOnTouchScrollView) findViewById(R.id.scrollview);
        // Each scroll event makes the title bar visible and sets its opacity from the scroll
        // position.
        scrollView.setListener(new MyOnTouchScrollView.ScrollPositionListener() {

            @Override
            public void onScrollPosition(int scrollY) {
                titleLayout.setVisibility(View.VISIBLE);
                // The opacity grows linearly from 0 at the top to 255 at topHeight. With topHeight
                // 318 and scrollY 159, alpha is 127. Values of 20 or less snap to fully
                // transparent and values of 200 or more snap to opaque, so an alpha above 255 from
                // scrolling past topHeight is clamped too.
                int alpha = (int) ((float) scrollY / topHeight * 255);
                if (alpha <= 20) {
                    alpha = 0;
                }
                if (alpha >= 200) {
                    alpha = 255;
                }
                // The title text is black and the bar background is white, and both share the same
                // alpha.
                titleTextView.setTextColor(Color.argb(alpha, 0, 0, 0));
                titleLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                // The floating buy bar appears at topHeight plus offsetHeight. Its visibility is
                // changed only when it differs, which avoids redundant calls on every scroll
                // event.
                if (scrollY >= (topHeight + offsetHeight)) {
                    if (bottomBuyFloatLayout.getVisibility() == View.GONE) {
                        bottomBuyFloatLayout.setVisibility(View.VISIBLE);
                    }
                } else if (scrollY < (topHeight + offsetHeight)) {
                    if (bottomBuyFloatLayout.getVisibility() == View.VISIBLE) {
                        bottomBuyFloatLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        priceOffText = (TextView) findViewById(R.id.tv_price_off);
        priceBeforeText = (TextView) findViewById(R.id.tv_price_before);
        leftNumText = (TextView) findViewById(R.id.tv_left_num);
        boughtNumText = (TextView) findViewById(R.id.tv_leftorbougnt_num);
        boughtImage = (ImageView) findViewById(R.id.img_leftorbougnt);
        priceNowText = (TextView) findViewById(R.id.tv_price_now);
        currencyText = (TextView) findViewById(R.id.tv_currency);

        currencyFloatText = (TextView) findViewById(R.id.tv_currency_float);
        priceNowFloatText = (TextView) findViewById(R.id.tv_price_now_float);
        priceBeforeFloatText = (TextView) findViewById(R.id.tv_price_before_float);
        leftNumFloatText = (TextView) findViewById(R.id.tv_left_num_float);

        yelpPicture = (ImageView) findViewById(R.id.img_yelp_picture);
        // Width is the full screen width. Height multiplies before dividing, so integer math keeps
        // precision: a width of 1080 gives 9720 / 16 = 607 px.
        yelpPicture.getLayoutParams().width = ScreenUtils.getScreenWidth(activity);
        // 设置图片为宽高16：9
        yelpPicture.getLayoutParams().height = ScreenUtils.getScreenWidth(activity) * 9 / 16;
        yelpNameText = (TextView) findViewById(R.id.tv_yelp_name);
        yelpTypeText = (TextView) findViewById(R.id.yelp_type);
        groupPurchaseBody = (LinearLayout) findViewById(R.id.ll_group_purchase_body);
        tuanDdLayout = (LinearLayout) findViewById(R.id.ll_tuan_dd);
        lifeDateText = (TextView) findViewById(R.id.tv_life_date);
        lifeTimeText = (TextView) findViewById(R.id.tv_life_time);

        useRuleLayout = (LinearLayout) findViewById(R.id.ll_use_rule_body);
        // 更多优惠
        othersBodyLayout = (LinearLayout) findViewById(R.id.ll_others_body);
        othersLayout = (LinearLayout) findViewById(R.id.ll_others);
        buyOtherLayout = (LinearLayout) findViewById(R.id.ll_buy_other);
        daysText = (TextView) findViewById(R.id.tv_days);
        dayLabelText = (TextView) findViewById(R.id.tv_day_day);
        hoursText = (TextView) findViewById(R.id.tv_hours);
        minutesText = (TextView) findViewById(R.id.tv_minutes);
        secondsText = (TextView) findViewById(R.id.tv_seconds);

        buyNowButton = (Button) findViewById(R.id.btn_buynow);
        buyNowButton.setOnClickListener(clickListener);

        buyOtherFloatLayout = (LinearLayout) findViewById(R.id.ll_buy_other_float);
        saleEndTimeFloatText = (TextView) findViewById(R.id.tv_sale_end_time_float);

        buyNowFloatButton = (Button) findViewById(R.id.btn_buynow_float);
        buyNowFloatButton.setOnClickListener(clickListener);
        bottomBuyFloatLayout = (LinearLayout) findViewById(R.id.ll_bottom_buy_float);

        // Making the floating bar clickable with an empty listener lets it consume taps on its
        // background, so they do not reach the scrolling content behind it.
        bottomBuyFloatLayout.setClickable(true);
        bottomBuyFloatLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 具体点击哪个地方暂不响应
            }
        });
        moventBuyLayout = (LinearLayout) findViewById(R.id.movent_buy_lyt);
        moventBuyLayout.setVisibility(View.GONE);
        moventBuyRuleText = (TextView) findViewById(R.id.movent_buy_movent_rule);
        moventBuyTitleText = (TextView) findViewById(R.id.movent_buy_movent_title);


        moventBuyFloatLayout = (LinearLayout) findViewById(R.id.movent_buy_lyt_float);
        moventBuyFloatLayout.setVisibility(View.GONE);
        moventBuyRuleFloatText = (TextView) findViewById(R.id.movent_buy_movent_rule_float);
        moventBuyTitleFloatText = (TextView) findViewById(R.id.movent_buy_movent_title_float);
    }

    /**
     * Shared click handler for both buy buttons, the back button, the shop row and the call icon,
     * dispatched by view id.
     */
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent;
            switch (v.getId()) {
                case R.id.btn_buynow:
                case R.id.btn_buynow_float:
                    // A purchase opens only when the business is loaded and its first ticket has a
                    // count other than zero. The whole Business is passed to SubmitOrderActivity
                    // under the key "business".
                    if (business != null && business.getTicketList() != null && !business.getTicketList().isEmpty()
                            && business.getTicketList().get(0).getNum() != 0) {
                        intent = new Intent(activity, SubmitOrderActivity.class);
                        intent.putExtra("business", business);

                        BusinessTickerDetailActivity.this.startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_not_move);
                    }
                    break;
                case R.id.back:
                    BusinessTickerDetailActivity.this.finish();
                    overridePendingTransition(R.anim.push_not_move,
                            R.anim.push_right_out);
                    // The countdown is stopped here as well, so no further ticks are posted once
                    // the page is closing.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    break;
                case R.id.rl_shop_body:
                    if (business != null) {
                        // Latitude and longitude are stored as strings on Business and are
                        // converted with Double.valueOf before the map page is opened.
                        TagsLocationActivity.start(BusinessTickerDetailActivity.this,
                                business.getName(), business.getLocation(),
                                Double.valueOf(business.getLat()), Double.valueOf(business.getLng()));
                    }
                    break;
                case R.id.img_call:
                    if (business != null && !StringUtils.isEmpty(business.getTel())) {

                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so no call permission is needed.
                        Uri uri = Uri.parse("tel:" + business.getTel());
                        intent = new Intent(Intent.ACTION_DIAL, uri);
                        BusinessTickerDetailActivity.this.startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_not_move);
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Set only by a successful response in onSuccesful, and null until then.
     */
    private Business business;
    /**
     * Seconds left in the limited-time sale. fillTicketData sets it, and after that only the timer
     * task changes it, counting down by one per tick.
     */
    int remainingSeconds = 0;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the main thread. This is what lets the timer thread update views through it.
     */
    Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message with no map, which the timer sends when the count reaches zero, takes the
            // else branch and ends the sale.
            Map<String, Integer> map = (Map<String, Integer>) msg.obj;
            if (map != null && !map.isEmpty()) {
                int day = map.get("day");
                int hour = map.get("hour");
                int minute = map.get("minute");
                int second = map.get("second");

                daysText.setVisibility(View.VISIBLE);
                dayLabelText.setVisibility(View.VISIBLE);
                // Above one day the clock shows "Days :", at exactly one it shows "Day :", and at
                // zero the day fields are hidden. For example, 1 day shows "1" with "Day :".
                if (day > 1) {
                    daysText.setText(day + "");
                    dayLabelText.setText("Days :");
                } else if (day == 1) {
                    daysText.setText(day + "");
                    dayLabelText.setText("Day :");
                } else {
                    daysText.setVisibility(View.GONE);
                    dayLabelText.setVisibility(View.GONE);
                }
                // Hours, minutes and seconds are padded to two digits, so 2 hours, 3 minutes and 4
                // seconds read 02, 03, 04.
                String hourString = hour + "";
                if (hour < 10) {
                    hourString = "0" + hour;
                }
                hoursText.setText(hourString);
                String minuteString = minute + "";
                if (minute < 10) {
                    minuteString = "0" + minute;
                }
                minutesText.setText(minuteString);
                String secondString = second + "";
                if (second < 10) {
                    secondString = "0" + second;
                }
                secondsText.setText(secondString);
            } else {
                // The sale has ended. The dialog's OK button puts the page back to the regular buy
                // price.
                String expiredMessage = getResources().getString(
                        R.string.limit_time_end);
                String okString = getResources().getString(R.string.ok);
                final ConfirmDialog2 dialog = new ConfirmDialog2(activity, "", expiredMessage, true, false);
                dialog.setOkButton(okString, new OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();
                        //关闭促销时间
                        if (ticket == null)
                            return;
                        //还原
                        int priceOff = ticket.getUse_money() > 0 ? (int) ((ticket
                                .getBuy_money() / ticket.getUse_money()) * 100) : 100;

                        // Restores the normal buy-money price in both the main and floating price
                        // areas, and hides both countdown layouts.
                        currencyText.setText(ticket.getShow_currency());
                        currencyFloatText.setText(ticket.getShow_currency());
                        priceNowText.setText("" + ticket.getBuy_money());
                        priceNowFloatText.setText("" + ticket.getBuy_money());

                        boughtNumText.setText(String.format(getString(R.string.bought), ticket.getBuy_num() + ""));
                        boughtImage.setImageResource(R.drawable.ic_buy);

                        buyOtherLayout.setVisibility(View.GONE);
                        buyOtherFloatLayout.setVisibility(View.GONE);
                        // The ratio of buy money to use money times 100 is truncated to an int,
                        // with 100 when use money is not positive. A ratio of 0.6 gives 60, so the
                        // label shows 100 - 60 = 40.
                        priceOffText.setText(String.format(getString(R.string.on_sale), 100 - priceOff));
                        priceBeforeText.setText(ticket.getShow_currency() + ticket.getUse_money());
                        priceBeforeFloatText.setText(ticket.getShow_currency() + ticket.getUse_money());
                        // The strike-through flag is added to the paint's existing flags.
                        priceBeforeText.getPaint().setFlags(priceBeforeText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        priceBeforeFloatText.getPaint().setFlags(priceBeforeFloatText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    }
                });
            }

        }

    };

    /**
     * Start of the current active period. It is set when the object is constructed and reset in
     * each onPause, so onResume measures from the last pause, or from creation on the first
     * resume.
     */
    long lastActiveTime = System.currentTimeMillis();
    @Override
    public void onStart(int requestCode) {

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Marks when the user left, and the next onResume reports the time since this moment.
        lastActiveTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds a log entry with action id 145 and sends it through LogReporter. The entry holds
        // the voucher type and id, the start time, the end time and the elapsed time.
        long nowTime = System.currentTimeMillis();
        LogObj.LogDetail detail = new LogObj.LogDetail();
        JSONObject json = new JSONObject();
        try {
            // On the first resume the response has usually not arrived, so ticket is null and the
            // type is logged as an empty string.
            if (ticket != null && !StringUtils.isEmpty(ticket.getType())) {
                json.put("type", ticket.getType());
            } else {
                json.put("type", "");
            }

            json.put("gid", businessTickerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        detail.setRes(json.toString());
        detail.setActid(145);
        detail.setUid(CSConstants.contact.getUid());
        // For example, a pause at 10,000 ms and a resume at 25,000 ms report 15,000 ms.
        detail.setTtm(nowTime - lastActiveTime);
        detail.setStartTime(lastActiveTime);
        detail.setEtm(nowTime);
        LogReporter.report(getApplicationContext(), detail);
    }

    @Override
    public void onNetErro(int requestCode) {
        // The callback may arrive off the main thread, so hiding the dialog and showing the toast
        // are posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                BusinessTickerDetailActivity.this.loadingDialog.hide();
                ToastUtils.showToast(activity, R.string.str_common_network_fail);
            }
        });
    }

    @Override
    public void onDataParseErro(int requestCode) {
        // Same handling as onNetErro, with a parse-error message.
        runOnUiThread(new Runnable() {

            public void run() {
                BusinessTickerDetailActivity.this.loadingDialog.hide();
                ToastUtils.showToast(activity, R.string.data_parse_erro);
            }
        });

    }

    @Override
    public void onSuccesful(final int requestCode, final ResponseData<?> response) {
        // Response handling runs on the UI thread because it touches views.
        runOnUiThread(new Runnable() {

            public void run() {
                // Only the voucher request (code 1) is handled, and other codes are ignored.
                if (requestCode == 1) {
                    BusinessTickerDetailActivity.this.loadingDialog.hide();
                    ResponseData<Business> responseData = (ResponseData<Business>) response;
                    // A response with code 1 but no data or an empty business id counts as an
                    // invalid voucher, and the page closes. Any other response is stored as is. If
                    // its data is null, fillTicketData does nothing.
                    if (responseData.getCode() == 1
                            && (responseData.getData() == null || StringUtils.isEmpty(responseData.getData().getBusinessId()))) {
                        ToastUtils.showToast(activity, "Invalid voucher");
                        finish();
                    } else {
                        business = responseData.getData();
                        fillTicketData();
                    }
                }
            }
        });
    }

    /**
     * The first ticket of the loaded business, set in fillTicketData. The countdown, the expiry
     * dialog and onResume logging read it, and it stays null until a business with tickets has
     * loaded.
     */
    BusinessTicket ticket;

    /**
     * Fills all sections from business and its first ticket: name, distance, sold-out state,
     * discount rule, picture, price (limited-time or regular, with countdown), included items,
     * valid hours, other offers, use rules and valid dates. It does nothing when business is null,
     * and the ticket-dependent sections are skipped when the ticket list is empty.
     */
    private void fillTicketData() {

        if (business != null) {

            yelpNameText.setText(business.getName());

            // Before each draw, checks whether the shop name wrapped past two lines. If it did,
            // the text size drops to 19 sp once, and firstDraw stops it from repeating. Returning
            // true lets every draw go ahead.
            yelpNameText.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {

                boolean firstDraw = true;

                @Override
                public boolean onPreDraw() {

                    if (yelpNameText.getLineCount() > 2 && firstDraw) {

                        // 设置大小
                        firstDraw = false;
                        yelpNameText.setTextSize(19);
                        // Setting the text again after changing the size makes the view measure
                        // and lay out the name anew.
                        yelpNameText.setText(business.getName());
                    }
                    return true;
                }
            });

            shopAddressText.setText(business.getLocation());
            // 设置距离
            LocationDbService dbServer = LocationDbService.getInstance(activity);
            // 获取上次定位信息
            LocationPoint lastPoint = dbServer.getGpsLocation();
            // The distance is shown only when LocationConstant reports the user is in the located
            // city, and otherwise it is cleared and hidden.
            if (LocationConstant.isInLocatedCity()) {

                if (lastPoint != null && business != null && !StringUtils.isEmpty(business.getLat())) {


                    try {
                        double greatCircleDistance;
                        DecimalFormat df = new DecimalFormat("##");
                        // Distance from the last stored GPS point to the shop. Longitude comes
                        // before latitude for each point, and the result is treated as metres.
                        greatCircleDistance = GeoUtils.greatCircleDistance(
                                Double.valueOf(lastPoint.getLongitude()),
                                Double.valueOf(lastPoint
                                        .getLatitude()),
                                Double.valueOf(business
                                        .getLng()),
                                Double.valueOf(business
                                        .getLat()));

                        // Above 1000 m it shows whole kilometres, rounded by DecimalFormat's
                        // default half-even mode. Under 100 m it shows "<100m", and anything else
                        // shows whole metres. For example, 2345 gives "2km", 450 gives "450m", 80
                        // gives "<100m" and exactly 1000 gives "1000m".
                        if (greatCircleDistance > 1000) {
                            greatCircleDistance = greatCircleDistance / 1000;
                            String price = df.format(greatCircleDistance);
                            shopDistanceText.setText(price + "km");
                        } else if (greatCircleDistance < 100) {
                            shopDistanceText.setText("<100m");
                        } else {
                            String price = df.format(greatCircleDistance);
                            shopDistanceText.setText(price + "m");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // Coordinates that are not numeric, or a missing GPS point or shop
                        // latitude below, fall back to a fixed "300m".
                        shopDistanceText.setText("300m");
                    }

                } else {
                    shopDistanceText.setText("300m");
                }
                shopDistanceText.setVisibility(View.VISIBLE);
            } else {
                shopDistanceText.setText("");
                shopDistanceText.setVisibility(View.GONE);
            }
            List<BusinessTicket> ticketList = business.getTicketList();
            if (!ValidationUtils.isEmpty(ticketList)) {
                // Only the first ticket in the list drives this page.
                ticket = ticketList.get(0);

                // A count of zero or less marks the ticket sold out. Both buy buttons show the
                // sold-out text, are disabled and get the grey disabled background.
                if (business.getTicketList().get(0).getNum() <= 0) {

                    buyNowButton.setText(getString(R.string.sale_out));
                    buyNowFloatButton.setText(getString(R.string.sale_out));
                    buyNowButton.setEnabled(false);
                    buyNowFloatButton.setEnabled(false);

                    buyNowButton.setBackground(getResources().getDrawable(R.drawable.sl_btn_disable_corner_bg));
                    buyNowFloatButton.setBackground(getResources().getDrawable(R.drawable.sl_btn_disable_corner_bg));
                }

                // Applies the user's discount data to the business first, then looks up the entry
                // matching this ticket's discount id. Both rule layouts are shown only when a
                // match exists.
                PromotionFilter.applyMovent(CSConstants.contact.getUid() + "", business);
                UserMoventData.LevelMoventData movent = CustomerMovementManager.getInstance().getMovementData().getMoventDataById(ticket.getMoventId());
                if (movent != null) {
                    moventBuyLayout.setVisibility(View.VISIBLE);
                    moventBuyRuleText.setText(CustomerMovementManager.getInstance().getMinusRuleDescription(this, movent, business.getCurrency_symbols()));
                    moventBuyTitleText.setText(movent.title);

                    moventBuyFloatLayout.setVisibility(View.VISIBLE);
                    moventBuyRuleFloatText.setText(CustomerMovementManager.getInstance().getMinusRuleDescription(this, movent, business.getCurrency_symbols()));
                    moventBuyTitleFloatText.setText(movent.title);

                }


                LogHelper.logInfo("imageLoader", "- "
                        + ImageDisplayUtils.getOriginalUrl(ticket.getPic()));
                // Loads the full-size picture with imageOptions, so the placeholder shows while it
                // loads and if it fails.
                ImageLoader.getInstance().displayImage(
                        ImageDisplayUtils.getOriginalUrl(ticket.getPic()),
                        yelpPicture, imageOptions);
                titleTextView.setText(ticket.getTitle());
                int priceOff;

                // Length of the limited-time window, taken from its end and start timestamps.
                int diff = (int) (ticket.getLimit_etm() - ticket.getLimit_stm());
                // The limited-time price applies only when the limited price and limited count are
                // both positive, and either a period is set or the window has a positive length.
                if (ticket.getLimit_price() > 0 && ticket.getLimit_num() > 0 && (ticket.getLimit_period() > 0 || diff > 0)) {
                    yelpTypeText.setText(ticket.getShow_currency() + ticket.getLimit_price() + " " + ticket.getTitle());
                    // The discount is based on the limited price. For example, a limited price of
                    // 30 against a use money of 50 is a ratio of 0.6, so priceOff is 60, with 100
                    // when use money is not positive.
                    priceOff = ticket.getUse_money() > 0 ? (int) ((ticket.getLimit_price() / ticket.getUse_money()) * 100) : 100;
                    currencyText.setText(ticket.getShow_currency());
                    currencyFloatText.setText(ticket.getShow_currency());
                    priceNowText.setText("" + ticket.getLimit_price());
                    priceNowFloatText.setText("" + ticket.getLimit_price());
                    leftNumText.setText(String.format(getString(R.string.left),
                            ticket.getLimit_num() + ""));
                    leftNumFloatText.setText(String.format(getString(R.string.left), ticket.getLimit_num() + ""));
                    boughtImage.setImageResource(R.drawable.ic_buy);
                    //使用限时时间
                    remainingSeconds = (int) ticket.getLimit_period();
                    if (remainingSeconds <= 0) {
                        remainingSeconds = (int) (ticket.getLimit_etm() - System.currentTimeMillis() / 1000L);
                    }
                    // No countdown starts when the time has already run out, and the limited price
                    // stays on screen.
                    if (remainingSeconds > 0) {
                        buyOtherLayout.setVisibility(View.VISIBLE);
                        // A daemon timer, so it does not keep the process alive. It is stored in
                        // countdownTimer so the back button and onDestroy can cancel it.
                        final Timer timer = new Timer(true);
                        countdownTimer = timer;
                        TimerTask countdownTask = new TimerTask() {

                            @Override
                            public void run() {

                                // Runs on the timer thread and splits the seconds into days,
                                // hours, minutes and seconds. For example, 93784 gives 1 day,
                                // leaving 7384, which gives 2 hours, leaving 184, which gives 3
                                // minutes and 4 seconds.
                                if (remainingSeconds > 0) {
                                    int day = remainingSeconds / (24 * 60 * 60);
                                    int hour = (remainingSeconds - day
                                            * 24 * 60 * 60) / (60 * 60);
                                    int minute = (remainingSeconds - day
                                            * 24 * 3600 - hour * 60 * 60) / 60;
                                    int second = remainingSeconds - day
                                            * 24 * 3600 - hour * 3600 - minute
                                            * 60;
                                    // Decremented after the split, so the first tick shows the
                                    // full remaining time.
                                    remainingSeconds--;
                                    Message message = new Message();
                                    Map<String, Integer> timeMap = new HashMap<String, Integer>();
                                    timeMap.put("day", day);
                                    timeMap.put("hour", hour);
                                    timeMap.put("minute", minute);
                                    timeMap.put("second", second);
                                    message.obj = timeMap;
                                    countdownHandler.sendMessage(message);
                                } else {
                                    //发送空的 Map数据 就会关闭 限时特价
                                    ticket.setLimit_period(0);
                                    Message message = new Message();
                                    countdownHandler.sendMessage(message);
                                    timer.cancel();
                                }
                            }
                        };
                        // First tick after 10 ms, then every 1000 ms.
                        countdownTimer.schedule(countdownTask, 10, 1000);
                    }
                } else {

                    // Regular pricing: shows the buy money, and the discount is based on the ratio
                    // of buy money to use money.
                    yelpTypeText.setText(ticket.getShow_currency() + ticket.getBuy_money() + " " + ticket.getTitle());
                    priceOff = ticket.getUse_money() > 0 ? (int) ((ticket.getBuy_money() / ticket.getUse_money()) * 100) : 100;
                    currencyText.setText(ticket.getShow_currency());
                    currencyFloatText.setText(ticket.getShow_currency());
                    priceNowText.setText("" + ticket.getBuy_money());
                    priceNowFloatText.setText("" + ticket.getBuy_money());

                    boughtImage.setImageResource(R.drawable.ic_buy);
                    buyOtherLayout.setVisibility(View.GONE);
                    buyOtherFloatLayout.setVisibility(View.GONE);
                }
                // The bought count is shown in both pricing modes.
                boughtNumText.setText(String.format(getString(R.string.bought), ticket.getBuy_num() + ""));
                //折扣
                priceOffText.setText(String.format(getString(R.string.off), (100 - priceOff) + ""));
                //原价

                priceBeforeText.setText(ticket.getShow_currency() + ticket.getUse_money());
                // The original price is shown with the currency, for example "$" and 50 give
                // "$50", and is struck through below.
                priceBeforeFloatText.setText(ticket.getShow_currency() + ticket.getUse_money());

                priceBeforeText.getPaint().setFlags(priceBeforeText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                priceBeforeFloatText.getPaint().setFlags(priceBeforeFloatText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // 团购详情菜示
                if (ticket.getType() != null
                        && "money".equals(ticket.getType())) {
                    // Tickets of type "money" have no item list, so the items section is hidden.
                    groupPurchaseBody.setVisibility(View.GONE);
                } else {
                    // 团购详情菜示
                    groupPurchaseBody.setVisibility(View.VISIBLE);
                    // Cleared first so that filling the page again does not duplicate rows.
                    tuanDdLayout.removeAllViews();
                    if (!ValidationUtils.isEmpty(ticket.getFoodList())) {
                        for (int i = 0; i < ticket.getFoodList().size(); i++) {
                            tuanDdLayout.addView(createFoodView(ticket,
                                    ticket.getFoodList().get(i)));
                        }
                    } else {
                        // A non-money ticket with no items also hides the section.
                        groupPurchaseBody.setVisibility(View.GONE);
                    }
                }

                String timeString;
                String endHourString;
                // Only the start hour is padded to two digits. A start of 9 and an end of 22 read
                // "09:00 - 22:00", and an end hour of 5 reads "5:00".
                if (ticket.getStart_hour() < 10) {
                    timeString = "0" + ticket.getStart_hour() + ":00";
                } else {
                    timeString = ticket.getStart_hour() + ":00";
                }
                endHourString = ticket.getEnd_hour() + ":00";

                if (!StringUtils.isEmpty(timeString)
                        && !StringUtils.isEmpty(endHourString)) {
                    lifeTimeText.setText(timeString + " - " + endHourString);
                } else {
                    lifeTimeText.setText(getString(R.string.any_time));
                }

                //  更多优惠
                if (!ValidationUtils.isEmpty(business.getOthers())) {
                    // Other offers from the same shop. Each one opens its own detail page.
                    othersBodyLayout.removeAllViews();
                    for (int j = 0; j < business.getOthers().size(); j++) {
                        final BusinessTicket other = business.getOthers().get(j);

                        // Offers with no positive use money or with an empty title are left out.
                        // This also keeps createOtherTicketView's division by use money from
                        // dividing by zero.
                        if (other.getUse_money() <= 0 || StringUtils.isEmpty(other.getTitle())) {
                            continue;
                        }
                        // isLast is compared against the full list size and hides the divider
                        // under the final row.
                        View otherTicketView = createOtherTicketView(other,
                                j == business.getOthers().size() - 1);
                        otherTicketView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens a new instance of this activity for the other ticket's id,
                                // which becomes the new currentActivity.
                                Intent intent = new Intent(activity, BusinessTickerDetailActivity.class);
                                intent.putExtra("businessTicker_id", other.getId());
                                BusinessTickerDetailActivity.this.startActivity(intent);
                                overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_not_move);
                            }
                        });
                        othersBodyLayout.addView(otherTicketView);
                    }

                } else {
                    // With no other offers, both the heading and the list are hidden.
                    othersLayout.setVisibility(View.GONE);
                    othersBodyLayout.setVisibility(View.GONE);
                }
                String startDate = "";
                String endDate = "";
                // Cleared first so that filling the page again does not duplicate rule rows.
                useRuleLayout.removeAllViews();
                if (!ValidationUtils.isEmpty(ticket.getUseRules())) {

                    for (int i = 0; i < ticket.getUseRules().size(); i++) {
                        useRuleLayout.addView(createUseRuleView(ticket
                                .getUseRules().get(i)));
                    }
                } else {
                    // With no rules, the rules heading and list are hidden, and a "none" row is
                    // still added inside the hidden list.
                    findViewById(R.id.tv_rule).setVisibility(View.GONE);
                    useRuleLayout.setVisibility(View.GONE);
                    useRuleLayout.addView(createUseRuleView("none"));
                }
                // Start and end times are in seconds and are converted to milliseconds. The dates
                // show only when both are positive, for example "01.03.2024 - 31.03.2024", and
                // otherwise the any-time text is shown.
                SimpleDateFormat timeformater = new SimpleDateFormat(
                        "dd.MM.yyyy");
                if (ticket.getStart_time() > 0 && ticket.getEnd_time() > 0) {
                    startDate = timeformater.format(new Date(ticket
                            .getStart_time() * 1000L));
                    endDate = timeformater.format(new Date(ticket
                            .getEnd_time() * 1000L));
                }

                if (!StringUtils.isEmpty(startDate)
                        && !StringUtils.isEmpty(endDate)) {
                    lifeDateText.setText(startDate + " - " + endDate);
                } else {
                    lifeDateText.setText(getString(R.string.any_time));
                }

            }

        }

    }

    /**
     * Builds one row of the included-items list. An item with a count of zero is a centred, bold,
     * grey heading row with the count, price and separator views hidden.
     */
    private View createFoodView(BusinessTicket ticket, BusinessTicket.Food food) {
        View view = getLayoutInflater().inflate(R.layout.coupon_group_cai_item,
                null);
        TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
        TextView numTv = (TextView) view.findViewById(R.id.tv_num);
        TextView priceTv = (TextView) view.findViewById(R.id.tv_price);
        View wds = view.findViewById(R.id.wds);
        View ws = view.findViewById(R.id.ws);
        if (food.getNum() == 0) {
            nameTv.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL);
            nameTv.setTextColor(getResources().getColor(R.color.gray));
            nameTv.setText(food.getName());
            nameTv.setTextSize(15);
            nameTv.getPaint().setFakeBoldText(true);
            numTv.setVisibility(View.GONE);
            priceTv.setVisibility(View.GONE);
            wds.setVisibility(View.GONE);
            ws.setVisibility(View.GONE);
        } else {
            LogHelper.logInfo("food", "name:" + food.getName());
            nameTv.setText(food.getName());
            // Normal rows show the name and the count with an "X" suffix, for example "2X".
            numTv.setText(food.getNum() + "X");
            // The price shown is the line total, price times count, with the ticket's currency. A
            // price of 12 with a count of 2 shows the currency followed by 24, and a non-positive
            // price hides the price.
            if (food.getPrice() <= 0) {
                priceTv.setVisibility(View.GONE);
            } else {
                priceTv.setText(ticket.getShow_currency()
                        + (food.getPrice() * food.getNum()));
            }
        }
        return view;
    }

    /**
     * Builds one use-rule row with its icon hidden. The text is indented with three spaces and a
     * dash, so "No refunds" becomes "   - No refunds".
     */
    private View createUseRuleView(String s) {
        View view = getLayoutInflater().inflate(
                R.layout.coupon_group_userule_item, null);
        TextView userRuleTv = (TextView) view.findViewById(R.id.tv_info);
        View imageView = view.findViewById(R.id.imageView1);
        imageView.setVisibility(View.GONE);
        userRuleTv.setText("   " + "- " + s);
        return view;
    }

    /**
     * Builds one row for another offer from the shop. It uses the same limited-time test as
     * fillTicketData to choose between the limited price with a left count and the buy price with
     * a bought count.
     */
    private View createOtherTicketView(BusinessTicket other, boolean isLast) {
        View view = getLayoutInflater().inflate(
                R.layout.coupon_group_other_coupon_item, null);
        TextView soldNumTv = (TextView) view.findViewById(R.id.tv_soldNum);
        TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
        TextView newPriceTv = (TextView) view.findViewById(R.id.tv_newPrice);
        TextView oldPriceTv = (TextView) view.findViewById(R.id.tv_oldPrice);
        TextView onSaleTv = (TextView) view.findViewById(R.id.tv_onsale);
        View lineView = view.findViewById(R.id.v_line);
        // INVISIBLE hides the last row's divider but keeps its space, so all rows stay the same
        // height.
        if (isLast) {
            lineView.setVisibility(View.INVISIBLE);
        }

        nameTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        nameTv.setText(other.getTitle());
        oldPriceTv.setText(other.getShow_currency() + other.getUse_money());
        oldPriceTv.getPaint().setFlags(oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        int diff = (int) (other.getLimit_etm() - other.getLimit_stm());
        if (other.getLimit_price() > 0 && other.getLimit_num() > 0 && (other.getLimit_period() > 0 || diff > 0)) {
            onSaleTv.setVisibility(View.VISIBLE);
            newPriceTv.setText(other.getShow_currency() + other.getLimit_price());

            // Truncated ratio of limited price to use money, times 100. Callers pass only offers
            // with positive use money, so the divisor is never zero.
            int priceOff = (int) ((other.getLimit_price() / other.getUse_money()) * 100);
            SpannableStringBuilder style = new SpannableStringBuilder(String.format(getString(R.string.on_sale), 100 - priceOff));
            // Applies the on_sale_text style to the first seven characters of the formatted
            // on-sale text.
            style.setSpan(new TextAppearanceSpan(this, R.style.on_sale_text), 0,
                    7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            onSaleTv.setText(style);
            soldNumTv.setText(String.format(getString(R.string.left), other.getLimit_num() + ""));
        } else {
            newPriceTv.setText(other.getShow_currency() + other.getBuy_money());
            onSaleTv.setVisibility(View.GONE);
            soldNumTv.setText(String.format(getString(R.string.bought), other.getBuy_num() + ""));
        }


        return view;
    }

    ;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Cleared only when it still points here, so destroying an older instance does not clear a
        // newer one opened from another offer.
        if (currentActivity == this) {
            currentActivity = null;
        }

    }



    @Override
    public void onBackPressed() {

        super.onBackPressed();
        BusinessTickerDetailActivity.this.finish();
        overridePendingTransition(R.anim.push_not_move,
                R.anim.push_right_out);
    }
}
