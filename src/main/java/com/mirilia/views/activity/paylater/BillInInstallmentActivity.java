/*
 * Lets the user choose how much of a bill to pay in installments and then submit the plan. The
 * screen opens with the full amount from the launching intent and requests installment data for it
 * through FetchUserTask. After each valid edit it requests again, using a one-second delayed
 * message on dataHandler so that only the last edit is sent. Replies also arrive on dataHandler,
 * which parses them into a BillInstallmentBean and hands it to the adapter. Confirming sends the
 * amount and the selected option's type on a BackgroundTask whose result goes to submitHandler,
 * and a "fenqi_success" broadcast closes the screen.
 */
package com.mirilia.views.activity.paylater;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.model.paylater.BillInstallmentBean;
import com.mirilia.paylater.adapter.BillInstallmentAdapter;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;
import com.mirilia.webservice.task2.FetchUserTask;

import org.json.JSONObject;

public class BillInInstallmentActivity extends MangerActivity implements View.OnClickListener {
    private LinearLayout billTvLayout,loadingLayout;
    private TextView descriptionTv,changeAmountTv;
    private Button confirmButton;
    private BillInstallmentAdapter adapter;
    private RecyclerView recyclerView;
    private AppToolbar toolbar;
    private SpannableString description;
    private BillInstallmentBean bill;
    private EditText totalPayEdit;
    private ImageView clearIv;
    private Dialog dialog;
    /**
     * Upper bound for the entered amount, parsed once from the "total" extra; it also fills the
     * hint text.
     */
    private double totalAmount = 0;
    private String note;
    private TextView allPayHintTv;
    private String limit = "";
    /**
     * True while the entered amount passes the checks in the text watcher; it also enables the
     * confirm button and is set true when a data reply arrives.
     */
    private boolean valid = false;
    /**
     * Amount last accepted by the watcher, used for the delayed re-request, for creating the
     * installment, and as the "money" extra for the success screen.
     */
    private double installmentAmount = 0;
    private int installmentCount = 12;
    private LoadingIndicator loadingHelper;
    /**
     * Finishes this screen when a "fenqi_success" broadcast arrives; it is registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver fenqiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("fenqi_success")) {
                finish();
            }
        }
    };
    /**
     * Total must be a numeric string, because onCreate runs Double.parseDouble on it and a null or
     * non-numeric value throws there.
     */
    public static void start(Context context,String total,String limit) {
        Intent i = new Intent(context, BillInInstallmentActivity.class);
        i.putExtra("total",total);
        i.putExtra("limit",limit);
        context.startActivity(i);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window instead of resizing it, so the keyboard does not cover the
        // amount field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_bill_installment);
        totalAmount = Double.parseDouble(getIntent().getStringExtra("total"));
        installmentAmount = Double.parseDouble(getIntent().getStringExtra("total"));
        limit = getIntent().getStringExtra("limit");
        final IntentFilter filter = new IntentFilter();
        filter.addAction("fenqi_success");
        registerReceiver(fenqiReceiver,filter);
        initViews();
        initListeners();
        // Stays visible until the first message handled by dataHandler calls hideLoading.
        showLoading();
        // The watcher is already attached, so this text is validated at once; a total of 10 or
        // more also queues a delayed re-request one second later, besides the immediate request
        // below.
        totalPayEdit.setText(""+totalAmount);
        new FetchUserTask(this,dataHandler,totalAmount+"").start();
    }

    private void initListeners() {
        clearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totalPayEdit.setText("");
                clearIv.setVisibility(View.GONE);
            }
        });

        totalPayEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    changeAmountTv.setVisibility(View.GONE);
                    clearIv.setVisibility(View.VISIBLE);
                }
            }
        });

        totalPayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Cancels any pending delayed request, so only the amount left when typing pauses
                // for one second is requested.
                dataHandler.removeMessages(MSG_SUBMIT_DELAY);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    clearIv.setVisibility(View.GONE);
                }else if(totalPayEdit.isFocused()){
                    clearIv.setVisibility(View.VISIBLE);
                }
                // An empty field or a lone "." cannot be parsed as a number, so both count as
                // invalid.
                if(TextUtils.isEmpty(s) || ".".equals(s.toString().trim())){
                    valid = false;
                    allPayHintTv.setText("Please enter the amount, Up to 2 decimal places");
                    allPayHintTv.setTextColor(Color.parseColor("#e44445"));
                }else {
                    String str = s.toString().trim();
                    int index = str.indexOf(".");
                    // drop a third decimal digit
                    if (index > 0 && str.length() - index - 1 > 2) {
                        // For "12.345" the dot is at 2 and three digits follow, so delete(5, 6)
                        // removes the "5" and leaves "12.34"; editing s here runs this watcher
                        // again on the shortened text.
                        s.delete(index + 2 + 1, index + 2 + 2);
                    }
                    // Valid range is 10 to totalAmount inclusive; with a total of 500, "5" shows
                    // the minimum hint, "600" the highest-amount hint, and "200" is accepted.
                    if (Double.parseDouble(s.toString()) < 10) {
                        valid = false;
                        allPayHintTv.setText("The minimum installment amount is $10");
                        allPayHintTv.setTextColor(Color.parseColor("#e44445"));
                    } else if (Double.parseDouble(s.toString()) > totalAmount) {
                        valid = false;
                        allPayHintTv.setText("Highest Installment Amount:$" + totalAmount);
                        allPayHintTv.setTextColor(Color.parseColor("#e44445"));
                    }else {
                        valid = true;
                        allPayHintTv.setTextColor(Color.parseColor("#999999"));
                        allPayHintTv.setText(String.format(getResources().getString(R.string.str_stage_edittext_string),totalAmount+"",totalAmount+"",limit));
                    }
                }

                if(adapter != null){
                    // The adapter's expanded state follows validity, so the installment options
                    // open only for an accepted amount.
                    adapter.setExpanded(valid);
                }
                if (valid) {
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.paylater_button_bgc3));
                    confirmButton.setTextColor(Color.parseColor("#ffffff"));
                    confirmButton.setEnabled(true);
                    installmentAmount = Double.parseDouble(s.toString());
                    // Each accepted edit schedules one re-request a second later; the next
                    // keystroke cancels it in beforeTextChanged.
                    dataHandler.sendEmptyMessageDelayed(MSG_SUBMIT_DELAY,1000);
                }else{
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.paylater_button_bgc_disable));
                    confirmButton.setTextColor(Color.parseColor("#99ffffff"));
                    confirmButton.setEnabled(false);
                }
            }
        });

        changeAmountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the field focusable and moves the cursor to the end, so the user can edit
                // the prefilled amount at once.
                totalPayEdit.setFocusable(true);
                totalPayEdit.setFocusableInTouchMode(true);
                totalPayEdit.requestFocus();
                totalPayEdit.setSelection(totalPayEdit.getText().length());
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(valid){
                    confirmInstallment();
                }
            }
        });

        billTvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the rule dialog; its own dismiss button and a touch outside both close it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(BillInInstallmentActivity.this, R.style.MyDialog);
                View view = LayoutInflater.from(BillInInstallmentActivity.this).inflate(R.layout.bill_iv_rule_layout, null);
                builder.setView(view);//设置dialog布局
                final AlertDialog dialog = builder.create();
                view.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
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

    private void initViews() {
        loadingHelper = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        clearIv = (ImageView) findViewById(R.id.clear_total_iv);
        allPayHintTv = (TextView) findViewById(R.id.all_pay_hint_tv);
        allPayHintTv.setText(String.format(getResources().getString(R.string.str_stage_edittext_string),totalAmount+"",totalAmount+"",limit));
        totalPayEdit = (EditText) findViewById(R.id.total_pay_textview);
        changeAmountTv = (TextView) findViewById(R.id.change_amount_tv);

        confirmButton = (Button) findViewById(R.id.confirm_installments_button);
        billTvLayout = (LinearLayout) findViewById(R.id.bill_tv_layout);
        recyclerView = (RecyclerView) findViewById(R.id.fenqi_recyclerview);
        // Vertical scrolling is turned off for this list's layout manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no bill; data is supplied later through setBill when a reply arrives.
        adapter = new BillInstallmentAdapter(this,null);
        recyclerView.setAdapter(adapter);

        descriptionTv = (TextView) findViewById(R.id.description_tv);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_assets_detail);
        description = new SpannableString("Description of the Commission Fee Rate");
        // The activity itself is the span's listener, so tapping the description runs onClick
        // below.
        description.setSpan(new ClickSpan(this), 0, description.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        descriptionTv.setText(description);
        // Span clicks only fire with LinkMovementMethod set on the TextView.
        descriptionTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // Reached through ClickSpan on the description text; it shows the fee-rate rule dialog,
        // which closes on a touch outside.
        AlertDialog.Builder builder = new AlertDialog.Builder(BillInInstallmentActivity.this, R.style.MyDialog);
        View view = LayoutInflater.from(BillInInstallmentActivity.this).inflate(R.layout.bill_detail_rule_layout, null);
        builder.setView(view);//设置dialog布局
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Clickable span that draws grey underlined text on a transparent background and forwards taps
     * to the given listener.
     */
    class ClickSpan extends ClickableSpan {
        private final View.OnClickListener listener;

        public ClickSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#666666"));
            ds.setUnderlineText(true);
            ds.bgColor = Color.TRANSPARENT;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onClick(widget);
            }
        }
    }

    /**
     * Message code for the delayed re-request, kept apart from the reply code 1.
     */
    public static final int MSG_SUBMIT_DELAY = 10000;

    private Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, including the delayed-request tick, so the loading indicator
            // is hidden before any new request starts.
            hideLoading();
            switch (msg.what) {
                case MSG_SUBMIT_DELAY:
                    // Uses installmentAmount as it stands when the delay ends, which is the last
                    // accepted edit.
                    new FetchUserTask(BillInInstallmentActivity.this,dataHandler,installmentAmount+"").start();
                    break;
                case 1:
                    // The reply's string form is parsed as JSON into the bill shown by the
                    // adapter.
                    bill = new Gson().fromJson(msg.obj.toString(), new TypeToken<BillInstallmentBean>(){}.getType());
                    valid = true;
                    adapter.setBill(bill);
                    break;
            }
        }
    };

    /**
     * Receives the installment creation result: code 0 toasts the server's "Message" text, and
     * code 1 opens the success screen.
     */
    private Handler submitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 0:
                    if(msg.obj != null){
                        JSONObject obj = (JSONObject) msg.obj;
                        String message = obj.optString("Message");
                        ToastUtils.showToast(BillInInstallmentActivity.this,message);
                    }
                    break;
                case 1:
                    Intent intent = new Intent(BillInInstallmentActivity.this,InstallmentSuccessActivity.class);
                    intent.putExtra("money",installmentAmount+"");
                    startActivity(intent);
                    break;
            }
        }
    };

    private void confirmInstallment() {
        // Nothing is submitted until a data reply has supplied a bill.
        if (adapter.getBill() == null) {
            return;
        }
        showLoading();
        // The option chosen in the adapter decides the installment type that is sent.
        final String type = adapter.getBill().getInstallment().get(adapter.getSelectedIndex()).getType();
        new BackgroundTask() {
            @Override
            public void execute() {
                // Sets the task's handler field before postResult, so the result is delivered to
                // submitHandler.
                handler = submitHandler;
                postResult(ProducerWebService.createInstallment(BillInInstallmentActivity.this, installmentAmount + "", type));
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(fenqiReceiver);
    }

    boolean loading = false;

    /**
     * Making the loading layout clickable lets it take taps while a request is running;
     * hideLoading turns that off.
     */
    public void showLoading() {
        loading = true;
        loadingHelper.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        loading = false;
        loadingHelper.hide();
        loadingLayout.setClickable(false);
    }
}
