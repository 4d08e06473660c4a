/*
 * Shows one month's pay-later bill. On creation it reads the month and bill number from the
 * launching intent, shows a loading indicator and starts a SubmitPairTask that is handed this
 * activity's handler. Any message reaching the handler hides the indicator. For message 1, the
 * handler turns the JSONObject in msg.obj into a BillDetailModel with Gson, sets the title and
 * calls bindBillDetail to fill the current amount, record list and billing period. Scrolling
 * switches the title bar between a transparent style and an opaque style. Tapping a record opens
 * either installment details or the product order.
 */
package com.mirilia.views.activity.paylater;

import android.content.Intent;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.paylater.adapter.PayDetailAdapter;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.paylater.BillDetailModel;
import com.mirilia.model.paylater.TradeRecord;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.mall.ProductOrderInfoActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.custom_views.MyScrollview;
import com.mirilia.webservice.task2.SubmitPairTask;

import org.json.JSONObject;

/**
 * Implements the adapter's click listener so that taps on trade records come back to onItemClick;
 * initViews registers this activity with the adapter.
 */
public class MonthBillActivity extends MangerActivity implements PayDetailAdapter.OnTradeClickListener {
    private RecyclerView detailRecycler;
    private PayDetailAdapter recordAdapter;
    private BillDetailModel billDetail;
    private TextView expenseTv;
    private ImageView backIv;
    private TextView currentAmountTv;
    private LinearLayout loadingLayout;
    private LoadingIndicator loadingDialog;
    private MyScrollview detailScrollView;
    private TextView titleTv;
    private TextView billMonthTv;
    private RelativeLayout titleLayout;
    private RelativeLayout paidMoneyLayout;
    /**
     * Both values come from intent extras and are null when the extra is missing; they are passed
     * to the task unchanged.
     */
    private String month;
    private String billNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_bill);
        StatusBarUtils.setTranslucent(this);
        // Views must exist before showLoading, which uses loadingDialog and loadingLayout, and
        // before the request starts, because the handler's hideLoading and bind code touch these
        // views.
        initViews();
        initListeners();

        showLoading();
        month = getIntent().getStringExtra("month");
        billNo = getIntent().getStringExtra("bill_no");
        new SubmitPairTask(MonthBillActivity.this, handler, month, billNo).start();
    }

    private void initListeners() {
        detailScrollView.setListener(new MyScrollview.ScrollDirectionListener() {
            @Override
            public void onScrollDirectionChanged(int direction, int first, boolean is) {
                // The first callback value is compared with 200. Above it, the bar turns white
                // with black text, the black arrow and a dark status bar. At or below it, the
                // status bar and title bar go fully transparent with white text and the white
                // arrow.
                if (direction > 200) {
                    StatusBarUtils.setColor(MonthBillActivity.this, Color.parseColor("#161616"));
                    titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    backIv.setImageResource(R.drawable.black_arrow);
                    titleTv.setTextColor(Color.parseColor("#000000"));
                } else {
                    StatusBarUtils.setColor(MonthBillActivity.this, Color.parseColor("#00000000"));
                    titleLayout.setBackgroundColor(Color.parseColor("#00000000"));
                    backIv.setImageResource(R.drawable.write_arrow);
                    titleTv.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        // The status bar is translucent, so the title bar is pushed down by the status bar height
        // to sit below it rather than under it.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        params1.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(params1);
        detailScrollView = (MyScrollview) findViewById(R.id.bill_detail_scrollview);
        detailRecycler = (RecyclerView) findViewById(R.id.bill_detail_recyclerview);
        billMonthTv = (TextView) findViewById(R.id.bill_month_tv);
        currentAmountTv = (TextView) findViewById(R.id.bill_mon_curr_tv);
        expenseTv = (TextView) findViewById(R.id.expense_tv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        backIv = (ImageView) findViewById(R.id.back_iv);
        paidMoneyLayout = (RelativeLayout) findViewById(R.id.paid_money_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) paidMoneyLayout.getLayoutParams();
        // The paid-amount block must clear both the status bar and the title area, so its top
        // margin is 50 dp converted by ScreenUtils.dp2px plus the status bar height.
        params.topMargin = (int) (ScreenUtils.dp2px(this, 50.0F) + ScreenUtils.getStatusBarHeight(this));
        paidMoneyLayout.setLayoutParams(params);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        detailRecycler.setLayoutManager(manager);
        // The adapter starts with no records; bindBillDetail supplies them through setRecords once
        // the bill arrives.
        recordAdapter = new PayDetailAdapter(this, null);
        recordAdapter.setListener(this);
        detailRecycler.setAdapter(recordAdapter);
    }

    /**
     * Set by showLoading and cleared by hideLoading, so it mirrors whether the indicator is shown.
     */
    boolean loading = false;

    public void showLoading() {
        loading = true;
        loadingDialog.show();
        // A clickable view consumes touches, so the loading layout absorbs taps while the request
        // runs; hideLoading turns this off again.
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        loading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The indicator is hidden for every message code, but only code 1 fills the screen.
            hideLoading();
            switch (msg.what) {
                case 1:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    Gson gson = new Gson();
                    // bindBillDetail reads this field, so it must be assigned before that call.
                    billDetail = gson.fromJson(jsonObject.toString(), new TypeToken<BillDetailModel>() {
                    }.getType());
                    titleTv.setText(billDetail.getTitle());
                    bindBillDetail();
                    break;
            }
        }
    };

    @Override
    public void onItemClick(TradeRecord tradeRecord) {
        // Switching on a String throws NullPointerException if the trade type is null. Type "10"
        // opens installment details with the record's bill number under the extra "billNo"; every
        // other type opens the product order by its order id.
        switch (tradeRecord.getTrade_type()) {
            case "10":
                Intent intent = new Intent(MonthBillActivity.this, InstallmentDetailsActivity.class);
                intent.putExtra("billNo", tradeRecord.getBill_no());
                startActivity(intent);
                break;
            default:
                ProductOrderInfoActivity.startWithOrderId(this, tradeRecord.getOrder_id());
                break;
        }
    }

    private void bindBillDetail() {
        // Only state "2" and states "61" to "64" set the current amount, prefixed with "$". State
        // "2" does so only when an installment exists, and any other state leaves the text as laid
        // out.
        switch (billDetail.getCurrentMonth().getState()) {
            case "2":
                if (billDetail.getCurrentMonth().getInstallment() != null) {
                    currentAmountTv.setText("$" + billDetail.getCurrentMonth().getInstallment().getAmount());
                }
                break;
            case "61":
            case "62":
            case "63":
            case "64":
                currentAmountTv.setText("$" + billDetail.getCurrentMonth().getInstallment().getAmount());
                break;
        }
        // An empty record list hides the recycler instead of leaving an empty list on screen.
        if (billDetail.getCurrentMonth().getList().size() > 0) {
            recordAdapter.setRecords(billDetail.getCurrentMonth().getList());
        } else {
            detailRecycler.setVisibility(View.GONE);
        }
        expenseTv.setText("Billing Details: " + billDetail.getCurrentMonth().getCalendar());
    }
}
