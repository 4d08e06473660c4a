/*
 * Shows a pay-later bill for the current month and the next month. onCreate builds the views,
 * shows a loading overlay and starts LoadCodeStatusTask with the handler; the task's reply fills
 * billDetail from JSON and sets the title and tab labels. When the reply's what is 1, the current
 * month is drawn at once. After that, the repayable and pending tabs switch between
 * showCurrentMonth and showNextMonth, which both read the shared billDetail and feed one
 * PayDetailAdapter. Scrolling past 100 pixels recolours the title bar, tapping a trade row opens
 * installment or order details, and any PayMessageEvent on the default EventBus closes the screen.
 */
package com.mirilia.views.activity.paylater;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.paylater.BillDetailModel;
import com.mirilia.model.paylater.BillDetailMonthModel;
import com.mirilia.model.paylater.PayMessageEvent;
import com.mirilia.model.paylater.TradeRecord;
import com.mirilia.paylater.adapter.PayDetailAdapter;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.mall.ProductOrderInfoActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task2.LoadCodeStatusTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Hosts the bill screen and acts as the adapter's row-click listener. Views are looked up once in
 * initViews. billDetail stays null until the handler's first message arrives, so the tab handlers
 * and showCurrentMonth must only run after that message.
 */
public class BillDetailActivity extends MangerActivity implements PayDetailAdapter.OnTradeClickListener {
    /**
     * 月度总额
     */
    private TextView billMoneyText;
    private TextView billDetailText;
    private TextView brandText;
    /**
     * 账单日历
     */
    private RelativeLayout expenseLayout;
    private TextView expenseText;
    /**
     * Full-screen overlay paired with loadingHelper; showLoading and hideLoading toggle both
     * together.
     */
    private LinearLayout loadingLayout;
    private LoadingIndicator loadingHelper;
    private Button confirmButton;
    private LinearLayout confirmLayout;
    private LinearLayout repayPendingLayout;
    private RelativeLayout billPaidLayout;
    private TextView billingHistoryText;
    private View shadowTopView;
    private View shadowBottomView;
    private RecyclerView recyclerView;
    /**
     * One adapter for both months; each tab switch only swaps its records through setRecords.
     */
    private PayDetailAdapter tradeAdapter;
    private RelativeLayout billMoneyLayout;
    /**
     * Parsed reply of LoadCodeStatusTask, replaced on every message; both month views read
     * currentMonth or nextMonth from it.
     */
    private BillDetailModel billDetail;
    private RelativeLayout titleLayout;
    private NestedScrollView scrollView;
    private ImageView backImage;
    private TextView titleText;
    private TextView repayableText;
    private RelativeLayout mainLayout;
    private TextView pendingText;
    private RelativeLayout paidMoneyLayout;
    private View repayableLine;
    private View pendingLine;
    private LinearLayout repayableLayout;
    private LinearLayout pendingLayout;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread and may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so the overlay is cleared for every message, including a
            // what that matches neither case.
            hideLoading();
            switch (msg.what) {
                case 0:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // The whole JSON object is round-tripped through its string form so Gson can
                    // map it onto BillDetailModel.
                    billDetail = new Gson().fromJson(jsonObject.toString(), new TypeToken<BillDetailModel>() {
                    }.getType());
                    titleText.setText(billDetail.getTitle());
                    // Tab labels join the month's En name with a suffix, e.g. En "May" gives
                    // "May.Repayable" and "May.Pending".
                    repayableText.setText(billDetail.getCurrentMonth().getEn() + ".Repayable");
                    pendingText.setText(billDetail.getNextMonth().getEn() + ".Pending");
                    break;
                case 1:
                    JSONObject jsonObject1 = (JSONObject) msg.obj;
                    billDetail = new Gson().fromJson(jsonObject1.toString(), new TypeToken<BillDetailModel>() {
                    }.getType());
                    titleText.setText(billDetail.getTitle());
                    repayableText.setText(billDetail.getCurrentMonth().getEn() + ".Repayable");
                    pendingText.setText(billDetail.getNextMonth().getEn() + ".Pending");
                    // Only what 1 draws the current month's amount and list; what 0 updates just
                    // the title and tab labels.
                    showCurrentMonth();
                    break;
            }
        }
    };
    /**
     * Tracks whether the overlay is up; showLoading sets it and hideLoading clears it.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        // Views must be bound before bindClickListeners and showLoading, since both dereference
        // the fields initViews fills.
        initViews();
        StatusBarUtils.setTranslucent(this);
        bindClickListeners();
        showLoading();
        // Registered here and unregistered in onDestroy, so a PayMessageEvent can close the screen
        // for its whole lifetime.
        EventBus.getDefault().register(this);
        // The task gets the handler and reports back through messages, which end up in
        // handleMessage above.
        LoadCodeStatusTask loadCodeStatusTask = new LoadCodeStatusTask(this, handler);
        loadCodeStatusTask.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a fixed model with two trade records and binds them to a fresh adapter. It fills only
     * the list and the expense text, not billDetail.
     */
    private void loadSampleData() {
        BillDetailModel billDetailModel = new BillDetailModel();
        billDetailModel.setTitle("May.Bill Details");
        BillDetailMonthModel currentMonth = new BillDetailMonthModel();
        currentMonth.setCalendar("05.01-05.31");
        currentMonth.setEn("May");
        currentMonth.setState("61");
        currentMonth.setTotal("200");
        TradeRecord tradeRecord1 = new TradeRecord();
        tradeRecord1.setAmount("36.75");
        tradeRecord1.setCreated_at("04.11.20 18:17");
        tradeRecord1.setRelated_order_id("104338691589192255900");
        tradeRecord1.setRemark("Watch Box 20 Mens Case Glass Top Display Organizer Lockable Black");
        tradeRecord1.setState(1);
        tradeRecord1.setState_text("Unpaid");
        tradeRecord1.setTrade_type("1");
        tradeRecord1.setTrade_type_text("Purchase");
        List<TradeRecord> tradeRecords = new ArrayList<>();
        TradeRecord tradeRecord2 = new TradeRecord();
        tradeRecord2.setAmount("36.75");
        tradeRecord2.setCreated_at("04.11.20 18:17");
        tradeRecord2.setRelated_order_id("104338691589192255900");
        tradeRecord2.setRemark("Watch Box 20 Mens Case Glass Top Display Organizer Lockable Black");
        tradeRecord2.setState(1);
        tradeRecord2.setState_text("Unpaid");
        //分期的账单号
        tradeRecord2.setTrade_type("10");
        tradeRecord2.setBill_no("PLB20200511181947976510433869");
        tradeRecord2.setMonth("May");
        tradeRecord2.setYear("2020");
        tradeRecord2.setOrderby("2");
        tradeRecord2.setTrade_type_text("Purchase");
        // Insertion order sets row order: the trade type "10" record is shown above the purchase
        // record.
        tradeRecords.add(tradeRecord2);
        tradeRecords.add(tradeRecord1);

        currentMonth.setList(tradeRecords);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Replaces the adapter created in initViews, so the listener is set again on the new
        // instance.
        tradeAdapter = new PayDetailAdapter(this, null);
        tradeAdapter.setListener(this);
        recyclerView.setAdapter(tradeAdapter);
        tradeAdapter.setRecords(tradeRecords);
        expenseText.setText("Billing Details: " + currentMonth.getCalendar());
    }

    /**
     * Wires every tap and scroll reaction. Views must already be bound.
     */
    private void bindClickListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillDetailActivity.this, RepayMentActivity.class);
                startActivity(intent);
            }
        });
        billingHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillDetailActivity.this, AllBiiisActivity.class);
                startActivity(intent);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Highlights the repayable tab and redraws the current month, which also restores
        // confirmLayout for state "1" after the pending tab hid it.
        repayableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingLine.setVisibility(View.INVISIBLE);
                repayableText.setTextColor(Color.parseColor("#EBD19F"));
                repayableLine.setVisibility(View.VISIBLE);
                pendingText.setTextColor(Color.parseColor("#B99C6E"));
                showCurrentMonth();
            }
        });
        pendingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingLine.setVisibility(View.VISIBLE);
                repayableText.setTextColor(Color.parseColor("#B99C6E"));
                repayableLine.setVisibility(View.INVISIBLE);
                pendingText.setTextColor(Color.parseColor("#EBD19F"));
                showNextMonth();
                // showNextMonth never sizes the paid layout, so the pending tab forces the shorter
                // 137dp height here.
                setPaidLayoutHeight(1);
                // Posted so the jump to the top happens after the layout pass caused by the
                // visibility and height changes above.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                });
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Past 100 pixels of scroll the bar turns opaque white with dark text and icon. At
                // or below that it is fully transparent with white text, so the header shows
                // through.
                if (scrollY > 100) {
                    StatusBarUtils.setStatusBarColor(BillDetailActivity.this, getResources().getColor(R.color.tran100));
                    titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    backImage.setImageResource(R.drawable.black_arrow);
                    titleText.setTextColor(Color.parseColor("#000000"));
                    billingHistoryText.setTextColor(Color.parseColor("#666666"));
                } else {
                    StatusBarUtils.setStatusBarColor(BillDetailActivity.this, Color.parseColor("#00000000"));
                    titleLayout.setBackgroundColor(Color.parseColor("#00000000"));
                    backImage.setImageResource(R.drawable.write_arrow);
                    titleText.setTextColor(Color.parseColor("#ffffff"));
                    // The 0x66 alpha draws the history link as semi-transparent white over the
                    // header.
                    billingHistoryText.setTextColor(Color.parseColor("#66ffffff"));
                }
            }
        });
    }

    /**
     * Making the overlay clickable lets it consume taps meant for the views beneath while data
     * loads.
     */
    public void showLoading() {
        loading = true;
        loadingHelper.show();
        loadingLayout.setClickable(true);
    }

    /**
     * Reverses showLoading; called by the handler for every reply.
     */
    public void hideLoading() {
        loading = false;
        loadingHelper.hide();
        loadingLayout.setClickable(false);
    }

    /**
     * Looks up every view, applies the font and underline, and shifts the header layouts down by
     * the status bar height, because StatusBarUtils.setTranslucent lets content draw under the
     * status bar.
     */
    private void initViews() {
        brandText = (TextView) findViewById(R.id.sp_tv1);
        shadowBottomView = findViewById(R.id.shadow_bottom_view);
        shadowTopView = findViewById(R.id.shadow_top_view);

        // The same asset font is shared by the brand label and the bill amount.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "BebasNeue.ttf");
        brandText.setTypeface(typeface);

        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmLayout = (LinearLayout) findViewById(R.id.confirm_layout);
        billDetailText = (TextView) findViewById(R.id.bill_detail_tv);
        billMoneyText = (TextView) findViewById(R.id.bill_money_tv);
        billMoneyText.setTypeface(typeface);
        expenseLayout = (RelativeLayout) findViewById(R.id.expense_layout);
        expenseText = (TextView) findViewById(R.id.expense_tv);
        loadingHelper = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        billingHistoryText = (TextView) findViewById(R.id.billing_history_tv);
        // setFlags replaces all paint flags, which would drop anti-aliasing, so the next line
        // turns it back on.
        billingHistoryText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        billingHistoryText.getPaint().setAntiAlias(true);
        billPaidLayout = (RelativeLayout) findViewById(R.id.bill_paid_layout);
        billMoneyLayout = (RelativeLayout) findViewById(R.id.bill_money_layout);
        repayPendingLayout = (LinearLayout) findViewById(R.id.repay_pending_layout);
        // The cast requires repayPendingLayout's parent to be a LinearLayout. The margin of 50dp
        // plus the status bar height places the tabs below the title bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) repayPendingLayout.getLayoutParams();
        layoutParams.topMargin = (int) (ScreenUtils.dpToPx(this, 50.0F) + ScreenUtils.getStatusBarHeight(this));
        repayPendingLayout.setLayoutParams(layoutParams);
        recyclerView = (RecyclerView) findViewById(R.id.bill_detail_recyclerview);
        backImage = (ImageView) findViewById(R.id.back_iv);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // Pushes the title bar below the translucent status bar.
        layoutParams1.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(layoutParams1);
        scrollView = (NestedScrollView) findViewById(R.id.bill_detail_scrollview);
        paidMoneyLayout = (RelativeLayout) findViewById(R.id.paid_money_layout);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) paidMoneyLayout.getLayoutParams();
        // Starts the paid-amount block 100dp plus the status bar height from the top, below the
        // tabs.
        layoutParams2.topMargin = (int) (ScreenUtils.dpToPx(this, 100.0F) + ScreenUtils.getStatusBarHeight(this));
        paidMoneyLayout.setLayoutParams(layoutParams2);
        repayableLayout = (LinearLayout) findViewById(R.id.repayable_layout);
        pendingLayout = (LinearLayout) findViewById(R.id.pending_layout);
        repayableLine = findViewById(R.id.repayable_line_view);
        pendingLine = findViewById(R.id.pending_line_view);
        pendingText = (TextView) findViewById(R.id.pending_tv);
        repayableText = (TextView) findViewById(R.id.repayable_tv);
        titleText = (TextView) findViewById(R.id.title_tv);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        // The adapter starts with no records and is filled later by showCurrentMonth or
        // showNextMonth.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        tradeAdapter = new PayDetailAdapter(BillDetailActivity.this, null);
        tradeAdapter.setListener(this);
        recyclerView.setAdapter(tradeAdapter);
    }

    /**
     * State 1 gives 137dp; any other value gives 180dp, e.g. 2 from showCurrentMonth when an
     * installment order is present.
     */
    private void setPaidLayoutHeight(int state) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) paidMoneyLayout.getLayoutParams();
        if (state == 1) {
            params.height = (int) ScreenUtils.dpToPx(this, 137.0F);
        } else {
            params.height = (int) ScreenUtils.dpToPx(this, 180.0F);
        }
        paidMoneyLayout.setLayoutParams(params);
    }

    @Override
    public void onItemClick(TradeRecord tradeRecord) {
        // Trade type "10" opens InstallmentDetailsActivity keyed by the bill number; every other
        // type opens the product order by its order id. getTrade_type must not be null here, since
        // equals is called on it.
        if (tradeRecord.getTrade_type().equals("10")) {
            //分期订单
            Intent intent = new Intent(this, InstallmentDetailsActivity.class);
            // The extra key "billNo" must match what InstallmentDetailsActivity reads.
            intent.putExtra("billNo", tradeRecord.getBill_no());
            startActivity(intent);
        } else {
            //购物订单
            ProductOrderInfoActivity.startWithOrderId(this, tradeRecord.getOrder_id());
        }
    }

    /**
     * 根据月份的状态设置账单显示
     */
    private void showCurrentMonth() {
        // The month state is matched as a string. A state other than "1", "2", "3" or "6" leaves
        // the header as it was, but the list and calendar below are still refreshed.
        switch (billDetail.getCurrentMonth().getState()) {
            case "1":
            case "3":
                // States "1" and "3" share the amount-due view, but only "1" shows the repay
                // button; for "3", confirmLayout keeps whatever visibility it had.
                if (billDetail.getCurrentMonth().getState().equals("1")) {
                    confirmLayout.setVisibility(View.VISIBLE);
                }
                billDetailText.setText("Amount Due This Month");
                billPaidLayout.setVisibility(View.GONE);
                billMoneyLayout.setVisibility(View.VISIBLE);
                billMoneyText.setText(billDetail.getCurrentMonth().getTotal());
                setPaidLayoutHeight(1);
                break;
            case "2":
                billDetailText.setText("This month's bill has been paid.");
                billPaidLayout.setVisibility(View.VISIBLE);
                billMoneyLayout.setVisibility(View.GONE);

                // A paid month uses the taller 180dp block only when its installment has an
                // orderby value. getInstallment must return an object here.
                if (billDetail.getCurrentMonth().getInstallment().getOrderby() != null) {
                    setPaidLayoutHeight(2);
                } else {
                    setPaidLayoutHeight(1);
                }
                break;
            case "6":
                // State "6" always uses the taller block, with no installment check.
                setPaidLayoutHeight(2);
                billDetailText.setText("This month's bill has been paid.");
                billPaidLayout.setVisibility(View.VISIBLE);
                billMoneyLayout.setVisibility(View.GONE);
                break;
        }
        // An empty list hides the list and both shadow views, so no empty card is drawn.
        if (billDetail.getCurrentMonth().getList().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            shadowBottomView.setVisibility(View.VISIBLE);
            shadowTopView.setVisibility(View.VISIBLE);
            tradeAdapter.setRecords(billDetail.getCurrentMonth().getList());
        } else {
            shadowBottomView.setVisibility(View.GONE);
            shadowTopView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

        // e.g. calendar "05.01-05.31" gives "Billing Details: 05.01-05.31".
        expenseText.setText("Billing Details: " + billDetail.getCurrentMonth().getCalendar());
    }

    /**
     * 下个月账单
     */
    private void showNextMonth() {
        // Always hides the repay button and shows the pending amount, whatever the next month's
        // state is. The paid-layout height is left to the caller.
        confirmLayout.setVisibility(View.GONE);
        billDetailText.setText("Pending Amount Due This Month");
        billPaidLayout.setVisibility(View.GONE);
        billMoneyLayout.setVisibility(View.VISIBLE);
        billMoneyText.setText(billDetail.getNextMonth().getTotal());
        // With records, only the list is made visible and the shadows keep their current
        // visibility; an empty list hides the list and both shadows.
        if (billDetail.getNextMonth().getList().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            tradeAdapter.setRecords(billDetail.getNextMonth().getList());
        } else {
            recyclerView.setVisibility(View.GONE);
            shadowBottomView.setVisibility(View.GONE);
            shadowTopView.setVisibility(View.GONE);
        }
        expenseText.setText("Billing Details: " + billDetail.getNextMonth().getCalendar());
    }

    /**
     * Any PayMessageEvent closes the screen, whatever its content.
     */
    @Subscribe
    public void onEvent(PayMessageEvent event) {
        finish();
    }
}
