/*
 * Shows a bottom-anchored window, 60% of the display tall, with a list and a request that sends a
 * key and a unit to the server. start passes the unit and slides the screen in from the bottom;
 * onCreate stores the current address-book uid and the unit, then sizes the window and fills the
 * list. requestPrivateKey builds a one-command request and serializes it with Gson. It posts the
 * request from a background task, and the callback parses the reply into the response field. The
 * handler receives what 0 or 1 and hides the loading indicator.
 */
package com.mirilia.views.activity.wealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.gold.PrivateKeyReqBean;
import com.mirilia.model.gold.PrivateKeyResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.wealth.WealthSelectAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

@Deprecated
public class WealthSelectActivity extends MangerActivity implements View.OnClickListener {

    // context
    private int addressBookType;
    private String unit;
    // view
    private TextView messageView;
    private TextView titleView;
    private TextView moreView;
    private Button nextButton;
    // recycler view
    private RecyclerView recyclerView;
    private List<String> items;
    private BaseResponseBean<PrivateKeyResBean> response;

    // loading
    private LoadingIndicator loadingView;
    /**
     * Codes 0 and 1 both just hide the indicator; any other code goes to the default Handler
     * behaviour and leaves the indicator as it is.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingView.hide();
                    break;
                case 1:
                    loadingView.hide();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * overridePendingTransition has to follow startActivity so the bottom push animations apply to
     * this transition.
     */
    public static void start(Activity activity, String unit) {
        Intent intent = new Intent(activity, WealthSelectActivity.class);
        intent.putExtra("unit", unit);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the current address-book uid once, at creation.
        addressBookType = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        unit = getIntent().getStringExtra("unit");
        initViews();
        initData();
    }

    private void initViews() {
        setContentView(R.layout.activity_wealth_select);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is 60% of the display height, truncated: a 1920-pixel-tall display gives 1152
        // pixels.
        params.height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6);
        window.setAttributes(params);

        messageView = (TextView) findViewById(R.id.tv_wealth_ay_select_msg);
        titleView = (TextView) findViewById(R.id.tv_wealth_ay_select_title);
        moreView = (TextView) findViewById(R.id.tv_wealth_ay_select_more);
        nextButton = (Button) findViewById(R.id.btn_wealth_ay_select_next);

        recyclerView = (RecyclerView) findViewById(R.id.rc_wealth_ay_select);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets eight identical "0" strings, so the list shows eight rows.
        items = new ArrayList<>();
        items.add("0");
        items.add("0");
        items.add("0");
        items.add("0");
        items.add("0");
        items.add("0");
        items.add("0");
        items.add("0");
        WealthSelectAdapter adapter = new WealthSelectAdapter(items);
        recyclerView.setAdapter(adapter);

        loadingView = new LoadingIndicator(this, R.id.ic_public_network_loading_transparent);
    }

    private void initData() {
    }

    private void requestPrivateKey(String key) {
        // With a null or empty unit, nothing is sent and the indicator is not shown.
        if (!TextUtils.isEmpty(unit)) {
            loadingView.show();
            BaseRequestBean<PrivateKeyReqBean> requestBean = new BaseRequestBean<>();
            requestBean.setCommandOrder(new String[]{"RECEIVEETHERPRIVATEKEY"});
            // The command count is the length of the order array, which is 1 here.
            requestBean.setCommandNum(requestBean.getCommandOrder().length);
            PrivateKeyReqBean command = new PrivateKeyReqBean();
            requestBean.setCommand(command);
            // ReceiveEtherPrivateKey is an inner class, so it has to be created through the
            // command instance.
            PrivateKeyReqBean.ReceiveEtherPrivateKey receiveEtherPrivateKey = command.new ReceiveEtherPrivateKey();
            receiveEtherPrivateKey.setKey(key);
            receiveEtherPrivateKey.setUnit(this.unit);
            requestBean.getCommand().setRECEIVEETHERPRIVATEKEY(receiveEtherPrivateKey);
            // The JSON is built on the calling thread, so the background task only has to capture
            // a final string.
            final String json = new Gson().toJson(requestBean);
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient2.post(WealthSelectActivity.this
                            , DomainCache.getActiveDomain().getPrivateKeyUrl().toString()
                            , json
                            , new HttpCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    LogHelper.logSafely("" + response);
                                    // The anonymous TypeToken subclass keeps the generic type
                                    // arguments, so Gson can build a BaseResponseBean holding a
                                    // PrivateKeyResBean.
                                    Type type = new TypeToken<BaseResponseBean<PrivateKeyResBean>>() {
                                    }.getType();
                                    WealthSelectActivity.this.response = new Gson().fromJson(response, type);
                                    // Gson returns null for an empty body, and that case is
                                    // reported as code 0.
                                    if (WealthSelectActivity.this.response == null) {
                                        handler.sendEmptyMessage(0);
                                    } else {
                                        // Only a positive server time updates TimestampHolder, so
                                        // a missing or zero unixTime leaves it unchanged.
                                        if (WealthSelectActivity.this.response.getUnixTime() > 0) {
                                            TimestampHolder.setTimestamp(WealthSelectActivity.this.response.getUnixTime());
                                        }
                                        boolean success = (WealthSelectActivity.this.response.getCommand()).getRECEIVEETHERPRIVATEKEY().getResult() == 1;
                                        if (success) {
                                        }
                                        // The result code itself becomes the message code: 1 and 0
                                        // hide the indicator, while a result of 2 falls to the
                                        // handler's default branch and leaves the indicator shown.
                                        handler.sendEmptyMessage(WealthSelectActivity.this.response.getCommand().getRECEIVEETHERPRIVATEKEY().getResult());
                                    }
                                }

                                // The start callback also sends code 0, which hides the indicator.
                                @Override
                                public void onStart2() {
                                    handler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onFailure2(Request request, IOException ex) {
                                    handler.sendEmptyMessage(0);
                                }
                            });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
