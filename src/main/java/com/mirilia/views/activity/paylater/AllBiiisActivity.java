/*
 * Shows the pay-later bill history as one list grouped by year. onCreate shows a loading state and
 * starts FetchStatusTask with handler. A message with code 1 carries a JSONObject whose BillList
 * array is flattened into year header rows and month rows for MonthPayLaterAdapter. Tapping a
 * month opens either the repayment screen or that month's bill detail, depending on its state. The
 * screen closes itself when a PayMessageEvent arrives on EventBus or a fenqi_success broadcast is
 * received, and onDestroy undoes both registrations made in onCreate.
 */
package com.mirilia.views.activity.paylater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirilia.activity.R;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.paylater.MonthPayLaterBean;
import com.mirilia.model.paylater.PayMessageEvent;
import com.mirilia.model.paylater.RepayInfoBean;
import com.mirilia.model.paylater.TextBean;
import com.mirilia.paylater.adapter.MonthPayLaterAdapter;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task2.FetchStatusTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllBiiisActivity extends MangerActivity implements MonthPayLaterAdapter.OnMonthClickListener{
    private RecyclerView recyclerView;
    private MonthPayLaterAdapter adapter;
    private LinearLayout loadingLayout, errorLayout;
    private String bill;
    private String limit;
    private RepayInfoBean repayInfo;
    private TextBean textInfo;
    private RelativeLayout titleLayout;
    private ImageView backImage;
    private LoadingIndicator loadingDialog;
    private List<MonthPayLaterBean> bills = new ArrayList<>();
    /**
     * Entry point that packs all four values into the intent. The two beans go through the
     * Serializable or Parcelable overload of putExtra, so they must implement one of those.
     */
    public static void launch(Context context, RepayInfoBean repayInfoBean, TextBean textBean, String bill,String limit){
        Intent intent = new Intent(context,AllBiiisActivity.class);
        intent.putExtra("repayInfoBean",repayInfoBean);
        intent.putExtra("textBean",textBean);
        intent.putExtra("bill",bill);
        intent.putExtra("limit",limit);
        context.startActivity(intent);
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message ends the loading state first, whatever its code, so an unhandled code
            // still clears the indicator.
            hideLoading();
            switch (msg.what) {
                case 1:

                    errorLayout.setVisibility(View.GONE);
                    // For code 1, obj is cast to JSONObject, so any sender of this code must
                    // attach one.
                    JSONObject bean1 = (JSONObject) msg.obj;
                    JSONArray billList  = bean1.optJSONArray("BillList");
                    // Each year becomes a header row followed by its month rows
                    for (int i = 0; i < billList.length(); i ++){
                        JSONObject billOne = billList.optJSONObject(i);
                        MonthPayLaterBean beanMoth = new MonthPayLaterBean();
                        beanMoth.setYear(billOne.optString("year"));
                        // Type 2 marks a year header row, and month rows below it use type 1. For
                        // example, a year entry for 2020 with two months in its list yields three
                        // rows: the 2020 header and two month rows.
                        beanMoth.setType(2);
                        bills.add(beanMoth);
                        JSONArray list = billOne.optJSONArray("list");
                        for (int j = 0; j < list.length(); j ++){
                            JSONObject sample = list.optJSONObject(j);
                            MonthPayLaterBean oneBean = new MonthPayLaterBean();
                            oneBean.setType(1);
                            oneBean.setMonth(sample.optString("month"));
                            oneBean.setAmount(sample.optString("amount"));
                            oneBean.setBill_no(sample.optString("bill_no"));
                            oneBean.setState(sample.optInt("state"));
                            oneBean.setMonth_en(sample.optString("month_en"));
                            oneBean.setState_text(sample.optString("state_text"));
                            bills.add(oneBean);
                        }
                    }

                    // The adapter receives the whole bills list, headers and months together, in
                    // the order they were added.
                    adapter.setMonths(bills);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_bill);
        // Both registrations here are matched in onDestroy, which unregisters the receiver and the
        // EventBus subscriber.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("fenqi_success");
        registerReceiver(receiver, filter);
        initViews();
        StatusBarUtils.setTranslucentStatus(this);
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#ffffff"));
        // LAYOUT_FULLSCREEN lets the content draw under the translucent status bar, and
        // LIGHT_STATUS_BAR switches the bar icons to a dark tint for the white background.
        // initViews has already pushed the title bar down to make room.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initBackButton();
        showLoading();

        FetchStatusTask task = new FetchStatusTask(this,handler);
        task.start();
    }
    private void loadSampleBills(){
        MonthPayLaterBean oneBean1 = new MonthPayLaterBean();
        oneBean1.setYear("2020");
        oneBean1.setType(2);
        bills.add(oneBean1);

        MonthPayLaterBean oneBean2 = new MonthPayLaterBean();
        oneBean2.setAmount("112.56");
        oneBean2.setState(1);
        oneBean2.setMonth("2020-06");
        oneBean2.setMonth_en("Jun");
        oneBean2.setState_text("Unpaid");
        oneBean2.setType(1);
        bills.add(oneBean2);

        MonthPayLaterBean oneBean3 = new MonthPayLaterBean();
        oneBean3.setYear("2019");
        oneBean3.setType(2);
        bills.add(oneBean3);

        MonthPayLaterBean oneBean4 = new MonthPayLaterBean();
        oneBean4.setAmount("112.56");
        oneBean4.setState(1);
        oneBean4.setMonth("2020-06");
        oneBean4.setMonth_en("Jun");
        oneBean4.setState_text("Unpaid");
        oneBean4.setType(1);
        bills.add(oneBean4);

        adapter.setMonths(bills);
    }

    private void initBackButton() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        backImage = (ImageView)findViewById(R.id.back_iv);
        titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
        // The top margin equals the status bar height, so the title row sits below the bar even
        // though the window draws behind it.
        params.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(params);
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout)findViewById(R.id.ll_loading);
        recyclerView = (RecyclerView)findViewById(R.id.month_paylater_detail_recyclerview);
        // Created without data; rows arrive later through setMonths.
        adapter = new MonthPayLaterAdapter(this,null);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
    @Override
    public void onPayNow(MonthPayLaterBean bean) {

    }

    @Override
    public void onMonthSelected(MonthPayLaterBean bean) {
        // State 1 opens the repayment screen, and state 2 opens the monthly bill with month_en and
        // bill_no; for example, a row with state 2 and month_en Jun opens MonthBillActivity for
        // Jun and its bill number. Any other state starts nothing.
        if(bean.getState() == 1){
            Intent intent = new Intent(this, RepayMentActivity.class);
            startActivity(intent);
        }else if(bean.getState() == 2){
            Intent intent = new Intent(this, MonthBillActivity.class);
            intent.putExtra("month",bean.getMonth_en());
            intent.putExtra("bill_no",bean.getBill_no());
            startActivity(intent);
        }

        // Runs on every tap, including states that start no activity.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    /**
     * showLoading and hideLoading keep the loading flag, the indicator and the clickability of
     * loadingLayout in step: the layout is clickable only while loading.
     */
    public void showLoading() {
        loading = true;
        loadingDialog.show();
        loadingLayout.setClickable(true);
    }
    public void hideLoading() {
        loading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);
    }

    boolean loading = false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(PayMessageEvent event) {
        // Any PayMessageEvent closes the screen, whatever its contents.
        finish();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // fenqi_success is the only action in the filter registered in onCreate, and receiving
            // it closes the screen.
            if (intent.getAction().equals("fenqi_success")){
                finish();
            }
        }
    };
}
