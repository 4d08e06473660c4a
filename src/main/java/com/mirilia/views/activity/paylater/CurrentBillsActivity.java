/*
 * Shows the trade records of one bill and lets the user pay it or open a record. onCreate
 * registers a receiver for fenqi_success and reads the bill number, month, repay and text beans,
 * bill and limit from the intent. It then builds the views, and loadBills shows the loading
 * indicator and starts LoadTradeRecordsTask. The handler hides the indicator and either shows the
 * error layout (what 0) or turns a JSONArray into TradeRecord objects for the adapter (what 1).
 * Clicking a record opens installment details for trade type 3 and an order page otherwise; a
 * fenqi_success broadcast closes the activity, and the receiver is unregistered in onDestroy.
 */
package com.mirilia.views.activity.paylater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.paylater.RepayInfoBean;
import com.mirilia.model.paylater.TextBean;
import com.mirilia.model.paylater.TradeRecord;
import com.mirilia.paylater.adapter.PayDetailAdapter;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.mall.ProductOrderInfoActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task2.LoadTradeRecordsTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentBillsActivity extends MangerActivity implements PayDetailAdapter.OnTradeClickListener {
    private Button paymentButton;
    private TextView monthText;
    private LinearLayout billingLayout;
    private LinearLayout errorLayout;
    private RecyclerView detailRecyclerView;
    private PayDetailAdapter adapter;
    private AppToolbar toolbar;
    private LoadingIndicator loadingDialog;
    private LinearLayout loadingLayout;

    /**
     * billNo selects the records LoadTradeRecordsTask fetches; month is only shown as text.
     */
    private String billNo;
    private String month;

    /**
     * These values and limit are passed unchanged to RepayMentActivity when the payment button is
     * clicked. loadBills also reads repayInfo, so the intent must carry it.
     */
    private RepayInfoBean repayInfo;
    private TextBean textBean;
    private String bill;

    /**
     * Records accumulate: each what 1 message appends to this list, and the adapter is handed the
     * same list each time.
     */
    private List<TradeRecord>records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_billing);
        IntentFilter filter = new IntentFilter();
        filter.addAction("fenqi_success");
        // Registered before the views are built, so a fenqi_success broadcast sent at any point
        // while this activity exists finishes it.
        registerReceiver(paymentSuccessReceiver,filter);
        billNo = getIntent().getStringExtra("billNo");
        month = getIntent().getStringExtra("month");
        repayInfo = (RepayInfoBean) getIntent().getSerializableExtra("repayInfoBean");
        textBean = (TextBean) getIntent().getSerializableExtra("textBean");
        bill = getIntent().getStringExtra("bill");
        // The empty-string default of limit is overwritten here, and a missing extra makes it
        // null, because getStringExtra returns null when the key is absent.
        limit = getIntent().getStringExtra("limit");
        initViews();
        bindListeners();
        loadBills();
    }

    private void bindListeners() {
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepayMentActivity.start(CurrentBillsActivity.this, repayInfo,textBean,bill,limit);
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

    /**
     * Created during field initialization on the main thread, so task replies are handled there
     * and can update views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what){
                case 0:
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    errorLayout.setVisibility(View.GONE);
                    // what 1 carries a JSONArray in obj. Each element's fields are copied with opt
                    // getters, so a missing string key becomes an empty string and a missing state
                    // becomes 0.
                    JSONArray array = (JSONArray) msg.obj;
                    for (int i=0;i<array.length();i++) {
                        JSONObject object = array.optJSONObject(i);
                        TradeRecord record = new TradeRecord();
                        record.setCreated_at(object.optString("created_at"));
                        record.setRemark(object.optString("remark"));
                        record.setAmount(object.optString("amount"));
                        record.setState(object.optInt("state"));
                        record.setState_text(object.optString("state_text"));
                        record.setTrade_type(object.optString("trade_type"));
                        record.setTrade_type_text(object.optString("trade_type_text"));
                        record.setRelated_order_id(object.optString("related_order_id"));
                        records.add(record);
                    }
                    adapter.setRecords(records);
                    break;
            }
        }
    };

    private void loadBills() {
        if (!repayInfo.getTotal_repay().equals("0") || !repayInfo.getMin_repay().equals("0")) {
            billingLayout.setVisibility(View.GONE);
        } else {
            billingLayout.setVisibility(View.GONE);
        }
        monthText.setText(month+",2020");
        showLoading();
        // The result arrives on handler, which hides the indicator shown just above.
        new LoadTradeRecordsTask(this,handler,billNo).start();
    }


    private void initViews() {
        paymentButton = (Button) findViewById(R.id.make_payment_button);
        billingLayout = (LinearLayout) findViewById(R.id.billing_layout);
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        detailRecyclerView = (RecyclerView) findViewById(R.id.paylater_detail_recyclerview);
        monthText = (TextView) findViewById(R.id.current_month_tv);
        detailRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with a null list; the handler supplies records later through
        // setRecords.
        adapter = new PayDetailAdapter(this, null);
        adapter.setListener(this);
        detailRecyclerView.setAdapter(adapter);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_assets_detail);
    }

    boolean loading = false;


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


    @Override
    public void onItemClick(TradeRecord record) {
        // Navigation happens only with a network connection; otherwise a toast appears and nothing
        // opens.
        if (NetworkUtils.isNetworkConnected(this)) {
            // Trade type "3" is an installment
            if(record.getTrade_type().equals("3")){
                // The record's related order id is passed as billNo, which
                // InstallmentDetailsActivity reads to fetch that installment.
                Intent intent = new Intent(this,InstallmentDetailsActivity.class);
                intent.putExtra("billNo", record.getRelated_order_id());
                startActivity(intent);
            }else {
                // Any other trade type, including the empty string from a missing key, opens the
                // order page for the related order id.
                ProductOrderInfoActivity.startWithOrderId(this,record.getRelated_order_id());
            }
        } else {
            ToastUtils.showToast(this, "Network Error!");
        }
    }

    private BroadcastReceiver paymentSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate holds only fenqi_success, which
            // InstallmentSuccessActivity broadcasts from its toolbar's right action.
            if (intent.getAction().equals("fenqi_success")) {
                CurrentBillsActivity.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is destroyed.
        unregisterReceiver(paymentSuccessReceiver);
    }

    /**
     * Initialised before onCreate runs and then replaced there by the limit extra.
     */
    private String limit = "";
}
