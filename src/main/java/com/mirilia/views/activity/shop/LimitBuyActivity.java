/*
 * Shows a flash-sale screen. onCreate reads an optional banner extra, registers a receiver for the
 * continue-buy broadcast that closes the screen and, if the network is up, asks ShopWebService for
 * the sale with this activity as the callback. onSuccesful fills a list header (image, text and up
 * to two session tabs) from the returned Flash_sale, builds one LimitBuyAdapter per session and
 * picks a tab. Each running session starts a Timer that decrements a shared countdown field every
 * second and posts message 11 or 12 to countdownHandler, which redraws the time on the main
 * thread. onDestroy cancels the timers, drops queued messages and unregisters the receiver.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.Flash_sale;
import com.mirilia.model.shop.LimitBuyTab;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.list.LimitBuyAdapter;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.webservice.shop.ShopWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LimitBuyActivity extends MangerActivity implements RequestCallback {

    private final String tag = LimitBuyActivity.class.getSimpleName();

    private final Activity activity = this;

    private AddressBookDoc addressBookDoc = null;

    // 每页新请求数量
    private final int pageSize = 10;

    private TextView titleText;

    private TextView backBtn;

    private ListView listView;

    private List<Business> onSaleGoods = new ArrayList<Business>();

    private List<Business> willSaleGoods = new ArrayList<Business>();

    private LimitBuyAdapter onSaleAdapter;

    private LimitBuyAdapter willSaleAdapter;

    private LinearLayout progressBarLayout;

    private LoadingDialog2 loadingDialog;

    private LinearLayout emptyLayout;

    private TextView guideTextA;

    private TextView guideTextB;

    /**
     * Last Flash_sale received; onSuccesful stores it before reading the picture, content, server
     * time and sessions from it.
     */
    private Flash_sale flashSale;

    private View headView;

    private ImageView specialLogo;

    private TextView specialInfo;

    private LinearLayout onSaleTab;
    private LinearLayout willSaleTab;

    private TextView onSaleTitle;
    private TextView onSaleTime;

    private TextView willSaleTitle;
    private TextView willSaleTime;

    private Timer onSaleTimer;
    private Timer willSaleTimer;

    /**
     * Seconds left in the first or second session. The Timer threads decrement them and
     * countdownHandler reads them on the main thread; 0 means the session has ended.
     */
    private int onSaleCountdown = 0;
    private int willSaleCountdown = 0;

    /**
     * onCreate registers the receiver for this action, and onReceive compares against the same
     * string, so both must stay equal.
     */
    private final String continueBuyAction = "com.mirilia.CONTUNIEBUY";

    /**
     * Optional extra; when present, its param filters the sale request, otherwise an empty string
     * is sent.
     */
    private MainBusiness.Banner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit_buy);
        // If the intent carries no extras at all, getExtras() returns null and this line throws; a
        // bundle without "banner" just leaves banner null, which loadFlashSale handles.
        banner = (MainBusiness.Banner)this.getIntent().getExtras().getSerializable("banner");
        addressBookDoc = AppApplication.getInstance(getApplication())
                .getAddressBookDoc();
        // Must run before loadFlashSale and the offline branch, because both use emptyLayout,
        // loadingDialog and the header views that initViews looks up.
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction(continueBuyAction);
        registerReceiver(continueBuyReceiver, filter);
        // When offline, no request is made and the screen shows only the empty layout with a
        // network message.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadFlashSale();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            guideTextA.setText(R.string.str_common_network_unconnected);
        }
    }

    /**
     * Splits seconds into days, hours, minutes and seconds, with zero-padded two-digit fields and
     * a day prefix only when at least one day is left. Example: 90061 gives day 90061/24/3600 = 1,
     * hour (90061 % 86400)/3600 = 1, minute (90061-86400-3600)/60 = 1, second 1, so the text is "1
     * Day 01:01:01". With 0 days the prefix is omitted and 2 days give "2 Days ".
     */
    private void showCountdown(int totalSeconds, TextView time) {
        int day = 0, hour = 0, minute = 0, second = 0;
        day = totalSeconds / 24 / 3600;
        hour = totalSeconds % (24 * 3600) / 3600;
        minute = (totalSeconds - day * 24 * 3600 - hour * 3600) / 60;
        second = (totalSeconds - day * 24 * 3600 - hour * 3600 - minute * 60);
        StringBuffer text = new StringBuffer();
        if (day > 1) {
            text.append(day + " Days ");
        } else {
            if (day == 1) {
                text.append("1 Day ");
            }
        }
        if (hour > 9) {
            text.append(hour + ":");
        } else {
            if (hour <= 9) {
                text.append("0" + hour + ":");
            }
        }
        if (minute > 9) {
            text.append(minute + ":");
        } else {
            if (minute <= 9) {
                text.append("0" + minute + ":");
            }
        }
        if (second > 9) {
            text.append(second);
        } else {
            if (second <= 9) {
                text.append("0" + second);
            }
        }
        time.setText(text.toString());
    }

    /**
     * Built as a field while the activity is created, so it is bound to the main thread's looper.
     * The Timer threads post here because they cannot touch views themselves.
     */
    Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 11 belongs to the first session; any other code, which in practice is 12,
            // updates the second session.
            if (msg.what == 11) {
                if (onSaleCountdown == 0) {
                    onSaleTitle.setText(R.string.has_closed_s);
                    onSaleTime.setText("");
                    // When the first session reaches zero, the sale is requested again;
                    // onSuccesful then rebuilds the header, timers and adapters from the new
                    // response.
                    loadFlashSale();
                } else {
                    onSaleTitle.setText(R.string.end_of_time);
                    showCountdown(onSaleCountdown, onSaleTime);
                }
            } else {
                if (willSaleCountdown == 0) {
                    willSaleTitle.setText(R.string.has_closed_s);
                    willSaleTime.setText("");
                } else {
                    willSaleTitle.setText(R.string.end_of_time);
                    showCountdown(willSaleCountdown, willSaleTime);
                }
            }
        }
    };


    /**
     * Closes this screen with the same exit animation as the back button when the continue-buy
     * broadcast arrives.
     */
    BroadcastReceiver continueBuyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(continueBuyAction)) {
                finish();
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(continueBuyReceiver);
        if (onSaleTimer != null) {
            onSaleTimer.cancel();
        }
        if (willSaleTimer != null) {
            willSaleTimer.cancel();
        }
        // The timers are cancelled first so they stop posting. Clearing the queue then keeps
        // handleMessage from updating views, or from calling loadFlashSale, after the activity is
        // gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 加载限时抢购列表
     */
    private void loadFlashSale() {
        // Always asks for page 1 with pageSize items. The reply comes back through this activity's
        // RequestCallback methods, and each of them dismisses the loading dialog shown here.
        emptyLayout.setVisibility(View.GONE);
        loadingDialog.show();
        if (banner != null ) {
            new ShopWebService(LimitBuyActivity.this).requestFlashSale(1, banner.getParam(), pageSize);
        } else {
            new ShopWebService(LimitBuyActivity.this).requestFlashSale(1, "", pageSize);
        }
    }

    private void initViews() {
        titleText = (TextView)findViewById(R.id.title_text);
        backBtn = (TextView)findViewById(R.id.back_btn);
        // The back button shares tabClickListener, which tells it apart by view id.
        backBtn.setOnClickListener(tabClickListener);

        listView = (ListView)findViewById(R.id.explore_listview);
        listView.setVerticalScrollBarEnabled(false);
        progressBarLayout = (LinearLayout)findViewById(R.id.progressbar_lay);
        loadingDialog = new LoadingDialog2(this);
        emptyLayout = (LinearLayout)findViewById(R.id.empty_layout);
        emptyLayout.setClickable(true);
        guideTextA = (TextView)findViewById(R.id.guide_a_textview);
        guideTextB = (TextView)findViewById(R.id.guide_b_textview);
        guideTextB.setVisibility(View.GONE);

        // The header holds the sale image, the text and both session tabs. It is added to the list
        // below, before selectTab first sets an adapter.
        headView = getLayoutInflater().inflate(R.layout.limit_buy_head, null);
        specialLogo = (ImageView)headView.findViewById(R.id.img_special_logo);
        specialLogo.getLayoutParams().width = ScreenUtils.getScreenWidth(activity);
        // The image spans the screen width at 16:9; for example, a width of 1080 gives a height of
        // 1080*9/16 = 607 by integer division.
        specialLogo.getLayoutParams().height = ScreenUtils.getScreenWidth(activity) * 9 / 16;
        specialInfo = (TextView)headView.findViewById(R.id.tv_special_info);
        onSaleTab = (LinearLayout)headView.findViewById(R.id.tab_on_sale);
        onSaleTab.setOnClickListener(tabClickListener);
        onSaleTitle = (TextView)headView.findViewById(R.id.tv_on_sale_title);
        onSaleTime = (TextView)headView.findViewById(R.id.tv_on_sale_time);
        willSaleTab = (LinearLayout)headView.findViewById(R.id.tab_will_sale);
        willSaleTab.setOnClickListener(tabClickListener);
        willSaleTitle = (TextView)headView.findViewById(R.id.tv_will_sale_title);
        willSaleTime = (TextView)headView.findViewById(R.id.tv_will_sale_time);

        listView.addHeaderView(headView);
    }

    /**
     * A tab click only switches when that tab is not already selected, so repeated taps do not
     * reset the adapter.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tab_on_sale:{
                    if (selectedTab != 0) {
                        selectTab(0);
                    }
                    break;
                }
                case R.id.tab_will_sale:{
                    if (selectedTab != 1) {
                        selectTab(1);
                    }
                    break;
                }
                case R.id.back_btn:{
                    finish();
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                    break;
                }
            }
        }
    };

    /**
     * 0 means the first session and 1 the second. It keeps its value across reloads, so a
     * two-session response restores the last chosen tab.
     */
    private int selectedTab = 0;

    /**
     * Resets both tabs to the unselected colours, then highlights the chosen tab and points the
     * list at that session's adapter.
     */
    private void selectTab(int tabIndex) {
        onSaleTab.setBackgroundResource(R.color.c_323232);
        onSaleTitle.setTextColor(getResources().getColor(R.color.order_969696));
        onSaleTime.setTextColor(getResources().getColor(R.color.order_969696));
        willSaleTab.setBackgroundColor(getResources().getColor(R.color.c_323232));
        willSaleTitle.setTextColor(getResources().getColor(R.color.order_969696));
        willSaleTime.setTextColor(getResources().getColor(R.color.order_969696));
        switch (tabIndex) {
            case 0:{
                onSaleTab.setBackgroundColor(getResources().getColor(R.color.c_e31436));
                onSaleTitle.setTextColor(getResources().getColor(kankan.wheel.R.color.white));
                onSaleTime.setTextColor(getResources().getColor(kankan.wheel.R.color.white));
                listView.setAdapter(onSaleAdapter);
                break;
            }
            case 1:{
                willSaleTab.setBackgroundColor(getResources().getColor(R.color.c_e31436));
                willSaleTitle.setTextColor(getResources().getColor(kankan.wheel.R.color.white));
                willSaleTime.setTextColor(getResources().getColor(kankan.wheel.R.color.white));
                listView.setAdapter(willSaleAdapter);
                break;
            }
        }
        selectedTab = tabIndex;
    }

    /**
     * One placeholder is used for loading, an empty URI and failure alike; images are cached in
     * memory and on disk.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_public_def_load_rectangle)
            .showImageForEmptyUri(R.drawable.img_public_def_load_rectangle)
            .showImageOnFail(R.drawable.img_public_def_load_rectangle).cacheInMemory(true).cacheOnDisk(true)
            .build();

    /**
     * Formats the start time of a session that has not begun. Server times are in seconds, so
     * callers multiply by 1000; the result uses the device's default time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy, HH:mm");

    /**
     * Left empty because loadFlashSale already shows the loading dialog before the request.
     */
    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onNetErro(int requestCode) {
        // Only the empty layout changes; any header content from an earlier success stays as it
        // was.
        loadingDialog.dismiss();
        emptyLayout.setVisibility(View.VISIBLE);
        guideTextA.setText(R.string.str_common_network_fail);
    }

    @Override
    public void onDataParseErro(int requestCode) {
        loadingDialog.dismiss();
        emptyLayout.setVisibility(View.VISIBLE);
        guideTextA.setText(R.string.data_error);
    }

    @Override
    public void onSuccesful(int requestCode, ResponseData<?> resource) {
        loadingDialog.dismiss();
        // Any response code other than 1 is treated as having no data.
        if (resource == null || resource.getCode() != 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            guideTextA.setText(R.string.empty_date);
            return;
        }
        try {
            Flash_sale flashSale = (Flash_sale)resource.getData();
            if (flashSale != null) {
                this.flashSale = flashSale;

                onSaleTab.setVisibility(View.VISIBLE);
                willSaleTab.setVisibility(View.VISIBLE);

                emptyLayout.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(ImageDisplayUtils.getOriginalUrl(this.flashSale.getPicNames()), specialLogo, imageOptions);

                specialInfo.setText(this.flashSale.getContent());

                // The server's clock, in seconds, is used as "now" for every session, not the
                // device clock. A non-numeric value lands in the catch below.
                long currentTimeSeconds = Long.parseLong(this.flashSale.getServer_time());

                // Branches on the session count: none shows the empty message, one shows a single
                // tab, and two or more use only the first two entries.
                if (ValidationUtils.isEmpty(this.flashSale.getMoventList()) || this.flashSale.getMoventList().size() < 2) {
                    // Inside the under-two branch, a size other than 1 can only mean an empty
                    // list.
                    if (ValidationUtils.isEmpty(this.flashSale.getMoventList()) || this.flashSale.getMoventList().size() != 1) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        guideTextA.setText(R.string.empty_date);
                    } else {

                        willSaleTab.setVisibility(View.GONE);

                        LimitBuyTab onSale = this.flashSale.getMoventList().get(0);

                        long onSaleStartTimeSeconds = Long.parseLong(onSale.getStm());

                        long onSaleEndTimeSeconds = Long.parseLong(onSale.getEtm());

                        // Each session is in one of three states: not started (show its start
                        // date), running (show a countdown and start a timer) or ended (show
                        // closed). Example: server 1000, start 900, end 4600 gives a countdown of
                        // 3600.
                        if (currentTimeSeconds < onSaleStartTimeSeconds) {
                            onSaleTitle.setText(R.string.get_ready);
                            onSaleTime.setText(dateFormat.format(new Date(1000 * onSaleStartTimeSeconds)));
                        } else if (currentTimeSeconds >= onSaleStartTimeSeconds && currentTimeSeconds < onSaleEndTimeSeconds) {
                            onSaleTitle.setText(R.string.end_of_time);
                            onSaleCountdown = (int)(onSaleEndTimeSeconds - currentTimeSeconds);

                            // First run after 1 ms, then every 1000 ms. The task decrements before
                            // posting, so the first value shown is one less than computed; 3600
                            // first displays as "00:59:59".
                            onSaleTimer = new Timer();
                            onSaleTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    onSaleCountdown--;
                                    // Clamps at 0 and stops the timer, but still posts once so the
                                    // handler sees 0 and shows the closed state.
                                    if (onSaleCountdown <= 0) {
                                        onSaleCountdown = 0;
                                        cancel();
                                    }
                                    countdownHandler.sendEmptyMessage(11);
                                }
                            }, 1, 1000);
                        } else {
                            onSaleTitle.setText(R.string.has_closed_s);
                            onSaleTime.setText("");
                        }

                        // The adapter gets the same server time and session bounds that were used
                        // for the tab state.
                        onSaleAdapter = new LimitBuyAdapter(this, onSale.getGoods(), currentTimeSeconds, onSaleStartTimeSeconds, onSaleEndTimeSeconds);

                        // Forced to the first tab, because the second tab is hidden when there is
                        // only one session.
                        selectedTab = 0;
                        selectTab(selectedTab);
                    }
                } else {
                    LimitBuyTab onSale = this.flashSale.getMoventList().get(0);
                    LimitBuyTab willSale = this.flashSale.getMoventList().get(1);

                    long onSaleStartTimeSeconds = Long.parseLong(onSale.getStm());
                    long onSaleEndTimeSeconds = Long.parseLong(onSale.getEtm());

                    long willSaleStartTimeSeconds = Long.parseLong(willSale.getStm());
                    long willSaleEndTimeSeconds = Long.parseLong(willSale.getEtm());

                    if (currentTimeSeconds < onSaleStartTimeSeconds) {
                        onSaleTitle.setText(R.string.get_ready);
                        // This session's start time goes through DateUtils.formatSeconds with the
                        // same pattern string instead of dateFormat.
                        onSaleTime.setText(DateUtils.formatSeconds("MM.dd.yyyy, HH:mm", onSaleStartTimeSeconds));
                    } else if (currentTimeSeconds >= onSaleStartTimeSeconds && currentTimeSeconds < onSaleEndTimeSeconds) {
                        onSaleTitle.setText(R.string.end_of_time);
                        onSaleCountdown = (int)(onSaleEndTimeSeconds - currentTimeSeconds);

                        onSaleTimer = new Timer();
                        onSaleTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                onSaleCountdown--;
                                if (onSaleCountdown <= 0) {
                                    onSaleCountdown = 0;
                                    cancel();
                                }
                                countdownHandler.sendEmptyMessage(11);
                            }
                        }, 1, 1000);
                    } else {
                        onSaleTitle.setText(R.string.has_closed_s);
                        onSaleTime.setText("");
                    }

                    if (currentTimeSeconds < willSaleStartTimeSeconds) {
                        willSaleTitle.setText(R.string.get_ready);
                        willSaleTime.setText(dateFormat.format(new Date(1000 * willSaleStartTimeSeconds)));
                    } else if (currentTimeSeconds >= willSaleStartTimeSeconds && currentTimeSeconds < willSaleEndTimeSeconds) {
                        willSaleTitle.setText(R.string.end_of_time);
                        willSaleCountdown = (int)(willSaleEndTimeSeconds - currentTimeSeconds);

                        willSaleTimer = new Timer();
                        willSaleTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                willSaleCountdown--;
                                if (willSaleCountdown <= 0) {
                                    willSaleCountdown = 0;
                                    cancel();
                                }
                                // Code 12 routes to the second session's branch in
                                // countdownHandler.
                                countdownHandler.sendEmptyMessage(12);
                            }
                        }, 1, 1000);
                    } else {
                        willSaleTitle.setText(R.string.has_closed_s);
                        willSaleTime.setText("");
                    }

                    onSaleAdapter = new LimitBuyAdapter(this, onSale.getGoods(), currentTimeSeconds, onSaleStartTimeSeconds, onSaleEndTimeSeconds);
                    willSaleAdapter = new LimitBuyAdapter(this, willSale.getGoods(), currentTimeSeconds, willSaleStartTimeSeconds, willSaleEndTimeSeconds);

                    // Reuses selectedTab, so a reload does not jump away from the tab the user had
                    // open.
                    selectTab(selectedTab);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                guideTextA.setText(R.string.empty_date);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            onDataParseErro(requestCode);
        }
    }
}
