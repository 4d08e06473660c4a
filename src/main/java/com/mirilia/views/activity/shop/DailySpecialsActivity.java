/*
 * Loads the daily-sale list from the server and shows it as a banner image, a message line and a
 * RecyclerView of items. `onCreate` registers a receiver, sets up views and calls `loadBanner`.
 * `loadBanner` reads optional country and city filters from the "banner" extra and calls
 * `requestDaySale`. That method serializes a GETDAYSALE command and posts it off the UI thread.
 * The HTTP callback stores the parsed reply in `response` and sends the command's result code to
 * the main-thread `handler`, which updates the views; parse problems go through `showParseError`.
 * A broadcast with `continueBuyAction` closes the screen, and `onDestroy` unregisters that
 * receiver.
 */
package com.mirilia.views.activity.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.mall.DailySpecialsBean;
import com.mirilia.model.mall.DailySpecialsRequestBean;
import com.mirilia.model.mall.DailySpecialsResponseBean;
import com.mirilia.model.shop.GetAaysale;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.list.MallLimitBuyAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class DailySpecialsActivity extends MangerActivity implements View.OnClickListener {

    private ImageView bannerImage;
    private TextView messageText;
    private RecyclerView recyclerView;
    private TextView titleText;
    private ImageView topImage;
    private TextView discountText;
    private TextView infoText;
    private TextView footerText;
    private TextView subtitleText;
    private ImageView bottomImage;
    private TextView areaText;
    private TextView buyButton;
    private LinearLayout errorLayout;
    private ImageView errorImage;
    private TextView errorInfo;

    /**
     * Shown after a request is started. It is hidden by handler cases 100, 0 and 1, by
     * `showParseError` and by both HTTP error callbacks.
     */
    private LoadingIndicator loadingDialog;
    protected AddressBookDoc addressBookDoc;

    private ImageLoader imageLoader;
    /**
     * Written on the HTTP callback thread before the handler message is sent, then read by handler
     * case 1 on the main thread.
     */
    private BaseResponseBean<DailySpecialsResponseBean> response;


    /**
     * Any broadcast carrying this action finishes the screen through `receiver`.
     */
    private final String continueBuyAction = "com.mirilia.CONTUNIEBUY";
    /**
     * Equals the literal `case 100` in `handler`.
     */
    private final int saleMessageWhat = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yelp_to_snap_up);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        imageLoader = ImageLoader.getInstance();

        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        loadingDialog = new LoadingIndicator(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(continueBuyAction);
        // Registered here and unregistered in `onDestroy`. Removing either half leaves the
        // registration unbalanced and Android reports a leaked or unregistered receiver.
        registerReceiver(receiver, filter);
        initViews();
        loadBanner();
    }

    private void initViews() {
        errorImage = (ImageView) findViewById(R.id.error_image);
        // Loads the drawable as an animated GIF into the image that sits inside the error layout.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);

        bannerImage = (ImageView) findViewById(R.id.iv_shop_ay_daily_specials);
        bannerImage.getLayoutParams().width = ScreenUtils.getScreenWidth(DailySpecialsActivity.this);
        // Integer math gives a 16:9 banner. For example, a width of 1080 gives 1080*9/16 = 607.
        bannerImage.getLayoutParams().height = ScreenUtils.getScreenWidth(DailySpecialsActivity.this) * 9 / 16;

        messageText = (TextView) findViewById(R.id.tv_shop_ay_daily_specials_msg);

        recyclerView = (RecyclerView) findViewById(R.id.rc_ay_shop_daily_specials);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DailySpecialsActivity.this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off, so this list does not take part in a parent's nested
        // scrolling.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        findViewById(R.id.back_btn).setOnClickListener(this);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        errorInfo = (TextView) findViewById(R.id.tv_erro_info);
    }

    private void loadBanner() {
        // Assumes the intent has extras. Without a "banner" entry, the request is sent with empty
        // country and city.
        MainBusiness.Banner banner = (MainBusiness.Banner) getIntent().getExtras().getSerializable("banner");
        if (NetworkUtils.isNetworkConnected(this)) {
            if (banner != null) {
                try {
                    // `optString` returns "" for a missing key, so an absent sel_country or
                    // sel_city still sends a request. Malformed JSON posts the error runnable
                    // instead; because that runnable runs later, the `show()` below happens first
                    // and is then hidden.
                    JSONObject param = new JSONObject(banner.getParam());
                    requestDaySale(param.optString("sel_country"), param.optString("sel_city"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    showParseError();
                }
            } else {
                requestDaySale("", "");
            }
            // Called after the request is handed to a background thread. The handler cases run
            // later on this same thread, so their `hide()` comes after this `show()`.
            loadingDialog.show();
        } else {
            // Offline: only the error layout is shown, with no request and no loading indicator.
            errorLayout.setVisibility(View.VISIBLE);
        }

    }

    private void requestDaySale(String country,String city) {
        BaseRequestBean<DailySpecialsRequestBean> request = new BaseRequestBean<>();
        // Lists the commands in order, and the command count is taken from that list's length,
        // which is 1 here.
        String[] cmdOrder = new String[1];
        cmdOrder[0] = "GETDAYSALE";
        request.setCommandOrder(cmdOrder);
        request.setCommandNum(request.getCommandOrder().length);

        DailySpecialsRequestBean commandSet = new DailySpecialsRequestBean();
        request.setCommand(commandSet);
        // GetDaySale and Param are inner classes, so they are created through their enclosing
        // instances.
        DailySpecialsRequestBean.GetDaySale getDaySale = commandSet.new GetDaySale();
        getDaySale.setParam(getDaySale.new Param(country, city));
        commandSet.setGETDAYSALE(getDaySale);
        // Serialized on the calling thread, so the background task only sends a finished string.
        final String requestJson = new Gson().toJson(request);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The active domain is read when the task runs, not when the request was built.
                String url = DomainCache.getActiveDomain().getApiUrl().toString();
                HttpClient2.post(url, requestJson, new HttpCallback() {
                    @Override
                    public void onSuccess(String responseStr) {
                        LogHelper.logSafely("" + responseStr);
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseResponseBean<DailySpecialsResponseBean>>() {
                            }.getType();

                            // Gson returns null for an empty body, which is routed to the
                            // parse-error display.
                            response = gson.fromJson(responseStr, type);
                            if (response == null) {
                                showParseError();
                                return;
                            }
                            // Records the server's time from the reply before the views are
                            // updated.
                            TimestampHolder.setTimestamp(response.getUnixTime());
                            // The command's result code becomes the message `what`: 1 shows the
                            // list, 0 shows the empty-data text, and 100 runs the sale-item
                            // branch. Any other value falls to `default` and changes nothing.
                            handler.sendEmptyMessage(response.getCommand().getGETDAYSALE().getResult());

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            showParseError();
                        }

                    }

                    @Override
                    public void onStart2() {
                        loadingDialog.hide();
                        errorLayout.setVisibility(View.VISIBLE);
                        errorInfo.setText(R.string.str_common_network_fail);
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        loadingDialog.hide();
                        errorLayout.setVisibility(View.VISIBLE);
                        errorInfo.setText(R.string.data_parse_erro);
                    }
                });
            }
        });
    }

    /**
     * Posts to `handler`, so it can be called from the HTTP callback thread as well as the UI
     * thread.
     */
    private void showParseError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
                errorLayout.setVisibility(View.VISIBLE);
                errorInfo.setText(R.string.data_parse_erro);
            }
        });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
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
        unregisterReceiver(receiver);
    }

    /**
     * Built with the no-argument constructor during activity construction, so it runs on the main
     * looper, where touching views is allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Runs only when `saleItem` exists and has picture names; otherwise the
                    // empty-data text is shown. A stock count that fails to parse stays 0, which
                    // shows sold out and disables buying.
                    if (saleItem != null && !StringUtils.isEmpty(saleItem.getPicNames())) {
                        int num = 0;
                        try {
                            num = Integer.parseInt(saleItem.getNum());
                        } catch (Exception e) {
                        }

                        if (num <= 0) {
                            buyButton.setText(R.string.sale_out);
                            buyButton.setEnabled(false);
                        } else {
                            buyButton.setText(R.string.buy_now);
                            buyButton.setEnabled(true);
                        }

                        try {
                            // Discount is the percentage off the original price: use_money "100"
                            // and buy_money "80" give 20 off, and 20/100*100 rounds to "20%". Any
                            // parse failure skips the remaining text updates in this block.
                            double offPrice = Double.valueOf(saleItem.getUse_money()) - Double.valueOf(saleItem.getBuy_money());
                            discountText.setText(Math.round(offPrice / Double.valueOf(saleItem.getUse_money()) * 100) + "%");
                            // The business circle is preferred, and the business area is used only
                            // when the circle is empty.
                            if (!StringUtils.isEmpty(saleItem.getBusinessCircle())) {
                                areaText.setText(saleItem.getBusinessCircle());
                            } else {
                                areaText.setText(saleItem.getBusinessArea());
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorInfo.setText(R.string.empty_date);
                    }
                    loadingDialog.hide();
                    break;
                case 0:
                    errorLayout.setVisibility(View.VISIBLE);
                    errorInfo.setText(R.string.empty_date);
                    loadingDialog.hide();
                    break;
                case 1:
                    // The first list entry supplies the banner picture and message text, while the
                    // whole list goes to the adapter.
                    MallLimitBuyAdapter adapter = new MallLimitBuyAdapter(DailySpecialsActivity.this, response.getCommand().getGETDAYSALE().getList());
                    ImageDisplayUtils.display(response.getCommand().getGETDAYSALE().getList().get(0).getPicNames(), bannerImage);
                    messageText.setText("" + response.getCommand().getGETDAYSALE().getList().get(0).getContent());
                    recyclerView.setAdapter(adapter);
                    // Clears any error layout left from an earlier failure.
                    errorLayout.setVisibility(View.GONE);
                    loadingDialog.hide();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                break;
            // Opens the detail screen for `saleItem`, passing its id parsed as an int under
            // "businessTicker_id". Nothing happens while `saleItem` is null.
            case R.id.iv_goods:
            case R.id.tv_Sale:
                if (saleItem != null) {
                    intent = new Intent(DailySpecialsActivity.this, BusinessTickerDetailActivity.class);
                    intent.putExtra("businessTicker_id", Integer.parseInt(saleItem.getId()));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Read by handler case 100 and by the item click. While it is null, case 100 shows the
     * empty-data text and the click does nothing.
     */
    private GetAaysale saleItem;
}
