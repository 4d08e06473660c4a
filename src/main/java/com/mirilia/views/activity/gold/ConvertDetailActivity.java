/*
 * Shows the details of one conversion, identified by a charge id passed in the launching intent.
 * onCreate builds the views, then either requests the detail from the server or, with no network,
 * shows the error view at once. The request is sent as JSON from a background task through
 * ThreadUtils. The HTTP callback stores the parsed reply in the shared response field and sends
 * the command's result code to the handler. The handler, on the main thread, hides the loading
 * indicator and shows either the error view or the labels and logos filled from response, so
 * response must be set before the message is sent.
 */
package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.gold.ConvertDetailReqBean;
import com.mirilia.model.gold.ConvertDetailResBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * 兑换详情
 */
public class ConvertDetailActivity extends MangerActivity implements View.OnClickListener {

    // view
    private AppToolbar toolbar;
    /**
     * Shown when no network is found at start and whenever the handler receives result code 0.
     */
    private View networkErrorView;
    private LoadingIndicator loadingView;

    private ImageView fromLogo, toLogo;
    private TextView rate1Text, rate2Text, timeText, transactionIdText, balanceText, fromNumText, toNumText;

    // data
    private String chargeId;
    /**
     * Written by the HTTP callback and read by the handler when it receives code 1; it holds the
     * last parsed reply.
     */
    private BaseResponseBean<ConvertDetailResBean> response;

    /**
     * Starts this activity for the given charge id.
     * @param activity
     */
    public static void start(Activity activity, String chargeId) {
        // The charge id travels under the "chargeId" extra, the same key onCreate reads back.
        Intent intent = new Intent(activity, ConvertDetailActivity.class);
        intent.putExtra("chargeId", chargeId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fetch param
        chargeId = getIntent().getStringExtra("chargeId");

        // initialize views
        initViews();

        // determine is network available
        if (NetworkUtils.isNetworkConnected(this)) {
            // fetch convert detail from server
            loadConvertDetail(chargeId);
        }else {
            // show network error
            networkErrorView.setVisibility(View.VISIBLE);
        }

    }

    private ImageView errorIcon;

    /**
     * initialize views
     */
    private void initViews() {
        setContentView(R.layout.activity_gold_convert_detail);

        errorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Loads the network-error image from a drawable resource as an animated GIF, with the
        // source data cached on disk.
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.network_error_gif))
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(errorIcon);

        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_convert_detail);                    // toolbar
        networkErrorView = findViewById(R.id.ic_gold_ay_convert_detail_network_error);               // network error
        // The loading layout is wrapped by id; loadConvertDetail shows it and the handler hides it
        // on every message, whatever the code.
        loadingView = new LoadingIndicator(this, R.id.ic_gold_ay_convert_detail_network_loading);    // loading

        fromLogo = (ImageView) findViewById(R.id.iv_gold_ay_convert_detail_top);
        toLogo = (ImageView) findViewById(R.id.iv_gold_ay_convert_detail_bottom);
        rate1Text = (TextView) findViewById(R.id.tv_gold_ay_convert_detail_conversion_rate_value);
        rate2Text = (TextView) findViewById(R.id.tv_gold_ay_convert_detail_conversion_rate_value_2);
        timeText = (TextView) findViewById(R.id.tv_gold_ay_convert_detail_time_value);
        transactionIdText = (TextView) findViewById(R.id.tv_gold_ay_convert_detail_transaction_id_value);
        balanceText = (TextView) findViewById(R.id.tv_gold_ay_convert_detail_remaining_balance_value);
        fromNumText = (TextView) findViewById(R.id.tv_gold_ay_convert_detail_top_value);
        toNumText = (TextView) findViewById(R.id.tv_gold_ay_convert_detail_bottom_value);

        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }


        });
    }

    /**
     * load convert detail from server
     */
    private void loadConvertDetail(String chargeId) {
        // show loading dialog
        loadingView.show();
        // initialize command params
        BaseRequestBean<ConvertDetailReqBean> request = new BaseRequestBean<ConvertDetailReqBean>();
        // One command name goes into the order list and commandNum is set to that list's length,
        // so 1 here; the name matches the DETAILCONVERT field set on the command bean below.
        String commandOrder[] = new String[]{"DETAILCONVERT"};
        request.setCommandOrder(commandOrder);
        request.setCommandNum(request.getCommandOrder().length);
        // construct command content
        ConvertDetailReqBean c = new ConvertDetailReqBean();
        // DetailConvert is an inner class, so it has to be created through an instance of
        // ConvertDetailReqBean.
        ConvertDetailReqBean.DetailConvert DETAILCONVERT = c.new DetailConvert();
        DETAILCONVERT.setChargeId(chargeId);
        c.setDETAILCONVERT(DETAILCONVERT);
        // set c to request
        request.setCommand(c);
        // convert bean into json
        Gson gson = new Gson();
        // The JSON is built on the calling thread and captured as a final local so the background
        // task can send it.
        final String requestJson = gson.toJson(request);
        // start request
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Posts the JSON to the base URL of the currently active domain; the callbacks
                // below touch views only by messaging the handler, so all view changes happen on
                // the main thread.
                HttpClient2.postJson(ConvertDetailActivity.this, DomainCache.getActiveDomain().getBaseUrl().toString(), requestJson, new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogHelper.logSafely(result + "");
                        // method execute successful
                        Type type = new TypeToken<BaseResponseBean<ConvertDetailResBean>>(){}.getType();
                        // The TypeToken keeps the generic parameter Gson needs to build the nested
                        // beans; a null parse result takes the error branch below.
                        response = new Gson().fromJson(result, type);
                        // valid data check
                        if (response != null) {
                            // Only a positive server time updates the shared timestamp, so a zero
                            // or missing unixTime leaves it unchanged.
                            if (response.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(response.getUnixTime());
                            }
                            if (response.getCommand().getDETAILCONVERT().getResult() == 1) {

                            }
                            // The server's result code becomes msg.what: 1 fills the views, 0
                            // shows the error view, and any other value reaches the default
                            // branch, which only hides the loading indicator.
                            handler.sendEmptyMessage(response.getCommand().getDETAILCONVERT().getResult());
                        } else {
                            // return code fails
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        // Sends what=0, the same code the handler treats as a failure.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        // return code fails
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * handler actions
     */
    private Handler  handler = new Handler(){
        // The handler is created without a Looper while the activity is being constructed, so it
        // runs on the main thread's looper, where view updates are allowed.
        @Override
        public void handleMessage(Message msg) {
            // hide loading dialog first
            loadingView.hide();
            switch (msg.what) {
                case 0:
                    // show error
                    networkErrorView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // show info
                    ImageDisplayUtils.displayWithOptions(response.getCommand().getDETAILCONVERT().getData().getFromLogo(), fromLogo, ImageDisplayUtils.squareLoadingOptions);
                    ImageDisplayUtils.displayWithOptions(response.getCommand().getDETAILCONVERT().getData().getToLogo(), toLogo, ImageDisplayUtils.squareLoadingOptions);
                    rate1Text.setText(response.getCommand().getDETAILCONVERT().getData().getRate1());
                    rate2Text.setText(response.getCommand().getDETAILCONVERT().getData().getRate2());
                    // time stays 0 when the server's time string is null or not a number, such as
                    // "abc", because the parse exception is swallowed; a value like
                    // "1500000000000" is parsed and passed on as milliseconds.
                    long time = 0;
                    try {
                        time = Long.parseLong(response.getCommand().getDETAILCONVERT().getData().getTime());
                    } catch (Exception e) {}
                    // The pattern puts the month first, then day and year, then a 24-hour time.
                    timeText.setText(DateUtils.formatMillis("MM.dd.yyyy, HH:mm", time));
                    transactionIdText.setText(response.getCommand().getDETAILCONVERT().getData().getChargeId());
                    balanceText.setText(response.getCommand().getDETAILCONVERT().getData().getBalance());
                    fromNumText.setText(response.getCommand().getDETAILCONVERT().getData().getFromNum());
                    toNumText.setText(response.getCommand().getDETAILCONVERT().getData().getToNum());
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();



    }
}
