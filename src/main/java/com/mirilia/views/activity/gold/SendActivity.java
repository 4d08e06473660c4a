/*
 * Entry screen for sending a unit: offers ways to pick a recipient and lists past send addresses.
 * onCreate reads the title and unit extras, builds the views, attaches an adapter backed by
 * historyList, wires listeners, then posts a GETETHERHISTORY request on a background thread. The
 * callback parses the reply into the shared response field, queues the list replacement on the
 * main thread, then sends the result code to the handler, which shows or hides the recent contacts
 * section and refreshes the adapter. A history tap or the address option opens
 * SendToAddressActivity; the scan option opens CaptureActivity, and an OK result carrying a code
 * leads to SendToAddressActivity with title and unit carried along.
 */
package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karics.library.zxing.android.CaptureActivity;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.gold.EtherHistoryBean;
import com.mirilia.model.gold.EtherHistoryReqBean;
import com.mirilia.model.gold.EtherHistoryResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.gold.SendRecordAdapter;
import com.mirilia.views.common.toolbar.AppToolbar;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class SendActivity extends MangerActivity implements View.OnClickListener {

    private AppToolbar toolbar;
    private RecyclerView recordList;
    private View recentContactsView;
    private View toMobileContactView;
    private View toMobileNumberView;
    private View toAddressView;
    private View scanQrCodeView;

    private String title;
    private String unit;
    /**
     * The same list instance is handed to SendRecordAdapter, so it is changed in place with clear
     * and addAll; item clicks index into it by adapter position.
     */
    private List<EtherHistoryBean> historyList;
    private SendRecordAdapter historyAdapter;
    private  BaseResponseBean<EtherHistoryResBean> response;

    /**
     * No default is applied here; title and unit go into the intent exactly as given, including
     * null.
     */
    public static void start(Activity activity,String title, String unit) {
        Intent intent = new Intent(activity, SendActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("unit" , unit);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        unit = getIntent().getStringExtra("unit");
        initViews();
        initRecyclerView();
        bindListeners();
        requestHistory();
    }

    private void initViews() {
        setContentView(R.layout.activity_gold_send);

        toolbar = findViewById(R.id.toolbar_gold_ay_send);
        // Concatenating with "" means a missing title extra shows as the text "null".
        toolbar.getTitleView().setText(""+title);

        recordList = findViewById(R.id.rc_gold_ay_send_record);

        recentContactsView = findViewById(R.id.layout_gold_ad_recent_contacts);
        toMobileContactView = findViewById(R.id.layout_gold_ad_to_mobi_contact);
        toMobileNumberView = findViewById(R.id.layout_gold_ad_to_mobile_number);
        toAddressView = findViewById(R.id.layout_gold_ad_to_address);
        scanQrCodeView = findViewById(R.id.layout_gold_ad_scan_qr_code);
    }

    /**
     * Must run before bindListeners, which registers the item listener on historyAdapter; onCreate
     * keeps that order.
     */
    private void initRecyclerView() {
        historyList = new ArrayList<>();
        historyAdapter = new SendRecordAdapter(historyList);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordList.setAdapter(historyAdapter);
    }

    private void bindListeners() {
        scanQrCodeView.setOnClickListener(this);
        toAddressView.setOnClickListener(this);
        toMobileNumberView.setOnClickListener(this);
        toMobileContactView.setOnClickListener(this);

        historyAdapter.setOnItemClickListener(new SendRecordAdapter.OnSendClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes historyList, which matches the adapter after the last
                // notifyDataSetChanged, and the chosen entry's address is passed on as the key.
                SendToAddressActivity.startWithKey(SendActivity.this , title ,historyList.get(position).getAddress(),unit);

            }
        });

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

    @Override
    public void onClick(View view) {
        // The scan option hands title and unit to CaptureActivity; the address option opens
        // SendToAddressActivity without a preset address.
        switch (view.getId()){
            case R.id.layout_gold_ad_scan_qr_code:
                CaptureActivity.start(this,title,unit);
                break;
            case R.id.layout_gold_ad_to_address:
                SendToAddressActivity.start(this , title ,unit);
                break;

        }
    }

    /**
     * Same envelope as the other gold requests: one command name, commandNum derived as 1, and the
     * uid read from the address book at call time.
     */
    private void requestHistory(){
        BaseRequestBean<EtherHistoryReqBean> baseRequestBean = new BaseRequestBean<EtherHistoryReqBean>();
        baseRequestBean.setCommandOrder(new String[]{"GETETHERHISTORY"});
        baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
        baseRequestBean.setCommand(new EtherHistoryReqBean());
        EtherHistoryReqBean.GetEtherHistory getEtherHistory = baseRequestBean.getCommand().new GetEtherHistory();
        getEtherHistory.setUnit(unit);
        getEtherHistory.setUid(AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid()+"");
        baseRequestBean.getCommand().setGETETHERHISTORY(getEtherHistory);
        final String jsonBean = new Gson().toJson(baseRequestBean);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpClient2.sendPost(SendActivity.this,DomainCache.getActiveDomain().getUrl().toString(), jsonBean, new HttpCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        LogHelper.logSafely("" + msg);
                        Type type = new TypeToken<BaseResponseBean<EtherHistoryResBean>>() {
                        }.getType();
                        response = new Gson().fromJson(msg, type);
                        if (response == null) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        if (response.getUnixTime() > 0) {
                            TimestampHolder.setTimestamp(response.getUnixTime());
                        }
                        // Only a result of 1 touches the list; the data is captured in a final
                        // local so the main-thread runnable sees this reply's list.
                        if (response.getCommand().getGETETHERHISTORY().getResult() == 1) {
                            final List<EtherHistoryBean> data = response.getCommand().getGETETHERHISTORY().getData();
                            // post and the later sendEmptyMessage go to the same main-thread queue
                            // in order, so the list is refilled before case 1 calls
                            // notifyDataSetChanged.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is cleared even when data is null or empty, so a
                                    // successful empty reply empties the screen's history.
                                    historyList.clear();
                                    if (data != null && data.size() > 0) {
                                        historyList.addAll(data);
                                    }
                                }
                            });
                        }
                        // The result code becomes the message what; 0 hides recent contacts, 1
                        // refreshes, and any other value reaches default.
                        handler.sendEmptyMessage(response.getCommand().getGETETHERHISTORY().getResult());
                    }

                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request source, IOException e) {
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread; case 1 shows the recent contacts section only when the reply holds
     * at least one entry, then refreshes the adapter from historyList.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    recentContactsView.setVisibility(View.GONE);
                    break;
                case 1:
                    if(response.getCommand().getGETETHERHISTORY().getData() != null  && response.getCommand().getGETETHERHISTORY().getData().size() > 0){
                        recentContactsView.setVisibility(View.VISIBLE);
                    }else{
                        recentContactsView.setVisibility(View.GONE);
                    }
                    historyAdapter.notifyDataSetChanged();
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    };

    /**
     * The onActivityResult parameter shadows this field, so the comparison uses this.requestCode
     * to reach the constant.
     */
    private final int requestCode = 5566;
    @Override
    protected void onActivityResult(int requestCode ,int resultCode ,Intent data) {
        // Acts only on RESULT_OK with a matching request code, taking the "code" extra as the
        // target address; for example requestCode 5566 with code "X" calls startWithKey(this,
        // title, "X", unit).
        switch (resultCode) {
            case Activity.RESULT_OK:
                if(requestCode == this.requestCode) {
                    SendToAddressActivity.startWithKey(this, title, data.getStringExtra("code"), unit);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
