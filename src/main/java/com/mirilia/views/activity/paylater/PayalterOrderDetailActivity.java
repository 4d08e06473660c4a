/*
 * Shows one pay-later order, with its trade number, total, remaining balance, the selected
 * installment's date and a background chosen from the installments' pay statuses, and lets the
 * user pay an installment. Tapping an installment stores its id and amount and opens
 * PayDialogActivity. onActivityResult then routes the outcome three ways: switching payment type
 * through SelectPaymentDialogActivity, submitting at once after a new card, or verifying a
 * password through PasswordManager. Password verification answers through the listener callbacks,
 * and success submits a SubmitTripleTask whose result reaches resultHandler; there, a success
 * posts a PayMessageEvent and finishes. A card broadcast can also trigger submission. onDestroy
 * undoes the listener and receiver registrations made in onCreate.
 */
package com.mirilia.views.activity.paylater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.paylater.PayMessageEvent;
import com.mirilia.model.paylater.PaylaterListBean;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.adapters.payment.InstallmentAdapter2;
import com.mirilia.views.common.dialog2.DialogUtil;
import com.mirilia.views.common.dialog2.LoadingDialog3;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.task2.SubmitTripleTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Each implemented interface feeds the payment flow: RequestCallback reports network and parse
 * errors, PasswordListener delivers verification results, the installment click starts a payment,
 * and the dialog action listener reopens the pay dialog after a wrong password.
 */
public class PayalterOrderDetailActivity extends MangerActivity implements RequestCallback, PasswordManager.PasswordListener, InstallmentAdapter2.OnInstallmentClickListener, DialogUtil.DialogActionListener {
    private ImageView backIv;
    private RelativeLayout titleLayout;
    private PaylaterListBean paylaterBean;
    private TextView titleTv;
    private RecyclerView statusRecycler;
    private InstallmentAdapter2 statusAdapter;
    private TextView orderNumberTv;
    private TextView totalPriceTv;
    private TextView remainTv;
    private TextView amountDecimalTv;
    private TextView amountTv;
    private TextView amountCompanyTv;
    private TextView dateTv;
    private RelativeLayout detailLayout;
    /**
     * Message codes handled by uiHandler: 1000 shows the wait dialog, 300 dismisses it and 200
     * finishes; codes 0 and 100 are handled as literals there.
     */
    private final int dismissWhat = 300;
    private final int showWaitWhat = 1000;
    private static final int RESULT_OK_CODE = 1;
    private LoadingDialog3 waitDialog;
    private final int finishWhat = 200;
    private int addressId;
    /**
     * Set together with installmentId by onInstallmentClick and reused for every later pay dialog
     * and the payment-selection screen.
     */
    private float payAmount = 0;
    /**
     * Static, so its value is shared by all instances and outlives this activity; the submission
     * reads it, not a per-instance copy.
     */
    private static String installmentId = "";
    /**
     * 101 routes PayDialogActivity results in onActivityResult; 302 is the only request id the
     * error callbacks react to.
     */
    private final int payRequestCode = 101;
    private final int networkRequestCode = 302;

    private BroadcastReceiver cardAddedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A card broadcast carrying a CardBean selects index 1 in CardManager and submits the
            // payment straight away through onPwdVerifiedSucc, with no password step.
            if (intent.getAction().equals("com.mirilia.card")) {
                CardBean cardBean = (CardBean) intent
                        .getSerializableExtra("card");
                if (cardBean != null) {
                    uiHandler.sendEmptyMessage(showWaitWhat);
                    CardManager.getInstance().setSelectedIndex(1);
                    onPwdVerifiedSucc(null);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payalter_order_detail);
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setColor(this, Color.parseColor("#ffffff"));
        // A white status bar with the light-status-bar flag gives dark status icons, and the
        // fullscreen layout flag lets content draw under the bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // initViews dereferences this bean throughout, so the launching intent must carry it under
        // "bean".
        paylaterBean = (PaylaterListBean) getIntent().getSerializableExtra("bean");
        // Results of PasswordManager.setPassword come back through onPwdVerifiedSucc or
        // onPwdVerifiedFailed while this listener is registered; onDestroy removes it.
        PasswordManager.getInstance().addListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mirilia.card");
        // Passing a permission means only senders holding
        // ManifestConstant.PERMISSION_INNER_BROADCAST are delivered to this receiver.
        registerReceiver(cardAddedReceiver, filter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);

        initViews();
    }

    private void initViews() {
        // Kept as an int and turned into a string key whenever the default card is looked up.
        addressId = AppApplication.getInstance(PayalterOrderDetailActivity.this).getAddressBookDoc().getCurrentUid();
        waitDialog = new LoadingDialog3(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        String orderStr = "ORDER # " + paylaterBean.getTrade_no();
        SpannableString spannableString = new SpannableString(orderStr);
        AbsoluteSizeSpan heightSpan = new AbsoluteSizeSpan(35);
        // "ORDER # " is 8 characters, so the 35 px size span covers the trade number from index 8
        // to the end, and the bold span below covers only the prefix; for "ORDER # 123", "ORDER #
        // " is bold and "123" is 35 px.
        spannableString.setSpan(heightSpan, 8, orderStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(styleSpan, 0, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        titleTv.setText(spannableString);
        backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        params1.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(params1);
        statusRecycler = (RecyclerView) findViewById(R.id.status_recyclerview);
        statusAdapter = new InstallmentAdapter2(this, paylaterBean.getInstallment());
        // The current installment must be selected here because the date text below reads
        // getSelectedIndex.
        statusAdapter.selectCurrentInstallment();
        statusAdapter.setListener(this);
        statusRecycler.setAdapter(statusAdapter);
        statusRecycler.setLayoutManager(new LinearLayoutManager(this));
        orderNumberTv = (TextView) findViewById(R.id.order_number_tv);
        totalPriceTv = (TextView) findViewById(R.id.order_total_price_tv);
        remainTv = (TextView) findViewById(R.id.remain_tv);
        amountDecimalTv = (TextView) findViewById(R.id.money_amount_decimal_tv);
        amountTv = (TextView) findViewById(R.id.money_amount_tv);
        amountCompanyTv = (TextView) findViewById(R.id.money_amount_company_tv);
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "BebasNeue.ttf");
        amountTv.setTypeface(mTypeface);
        amountCompanyTv.setTypeface(mTypeface);
        amountDecimalTv.setTypeface(mTypeface);
        dateTv = (TextView) findViewById(R.id.date_tv);
        detailLayout = (RelativeLayout) findViewById(R.id.pl_detail_layout);
        dateTv.setText(paylaterBean.getInstallment().get(statusAdapter.getSelectedIndex()).getMonth() + " " + paylaterBean.getInstallment().get(statusAdapter.getSelectedIndex()).getDay() + ", " + paylaterBean.getInstallment().get(statusAdapter.getSelectedIndex()).getYear());
        remainTv.setText("$" + paylaterBean.getRemainning() + " Remaining");
        orderNumberTv.setText("Order # " + paylaterBean.getTrade_no());
        totalPriceTv.setText("$" + paylaterBean.getAmount());
        // The amount string is split at the dot: "1234.5" shows "5" as decimals and "1,234" as the
        // whole part, while "1234" shows "00" and "1,234". Only the dotted branch forces the
        // decimal view visible.
        if (paylaterBean.getAmount().contains(".")) {
            String[] amountArray = paylaterBean.getAmount().split("\\.");
            amountDecimalTv.setVisibility(View.VISIBLE);
            amountDecimalTv.setText(amountArray[1]);
            amountTv.setText(formatThousands(amountArray[0]));
        } else {
            amountDecimalTv.setText("00");
            amountTv.setText(formatThousands(paylaterBean.getAmount()));
        }
        // The concatenated pay statuses of all installments select the background image
        String status = "";
        for (int i = 0; i < paylaterBean.getInstallment().size(); i++) {
            status = status + paylaterBean.getInstallment().get(i).getPay_status();
        }
        // Each known four-status string maps to a code from 0 to 9 for the next switch; for
        // example, statuses 1, 1, 2, 3 give "1123", then "1", then pl_detail_1123. Any other
        // string becomes "-1", which no case below matches, so the layout background is kept.
        switch (status) {
            case "1112":
                status = "5";
                break;
            case "1113":
                status = "7";
                break;
            case "1114":
                status = "4";
                break;
            case "1123":
                status = "1";
                break;
            case "1133":
                status = "6";
                break;
            case "1143":
                status = "3";
                break;
            case "1233":
                status = "0";
                break;
            case "1433":
                status = "2";
                break;
            case "1443":
                status = "8";
                break;
            case "1444":
                status = "9";
                break;
            default:
                status = "-1";
                break;
        }
        switch (status) {
            case "0":
                detailLayout.setBackground(getResources().getDrawable(R.drawable.pl_detail_1233));
                break;
            case "1":
                detailLayout.setBackground(getResources().getDrawable(R.drawable.pl_detail_1123));
                break;
            case "2":
                detailLayout.setBackground(getResources().getDrawable(R.drawable.pl_detail_1433));
                break;
            case "3":
                detailLayout.setBackground(getResources().getDrawable(R.drawable.pl_detail_1143));
                break;
            case "4":
                detailLayout.setBackground(getResources().getDrawable(R.drawable.pl_detail_1114));
                break;
            case "5":
                detailLayout.setBackground(getResources().getDrawable(R.drawable.pl_detail_1112));
                break;
            case "6":
                detailLayout.setBackground(getResources().getDrawable(R.drawable.pl_detail_1133));
                break;
            case "7":
                detailLayout.setBackground(getResources().getDrawable(R.drawable.pl_detail_1113));
                break;
            case "8":
                detailLayout.setBackground(getResources().getDrawable(R.drawable.pl_detail_1443));
                break;
            case "9":
                detailLayout.setBackground(getResources().getDrawable(R.drawable.pl_detail_1444));
                break;
        }
    }

    /**
     * Inserts a comma before each group of three digits counted from the right, returning strings
     * of three characters or fewer unchanged. For "1234567", pass 0 takes "567", pass 1 prepends
     * "234," and pass 2 prepends "1,", giving "1,234,567".
     */
    private String formatThousands(String amount) {
        String result = "";
        String temp = "";
        if (amount.length() > 3) {
            // count is the number of three-digit groups, rounded up: 7 digits give 3 and 6 digits
            // give 2.
            int count = amount.length() % 3 == 0 ? amount.length() / 3 : amount.length() / 3 + 1;
            for (int i = 0; i < count; i++) {
                int flag = amount.length() - 3 * i;
                if (flag <= 0) {
                    return temp + "," + result;
                }
                if (i == 0) {
                    result = result + amount.substring(amount.length() - 3, amount.length());
                    temp = amount.substring(0, amount.length() - 3);
                } else if (i >= 1) {
                    // When fewer than three digits remain, as in the leading "1" of "1234", the
                    // start index is clamped to 0.
                    result = amount.substring(flag - 3 >= 0 ? flag - 3 : 0, flag) + "," + result;
                    temp = flag - 3 <= 0 ? amount.substring(0, flag) : amount.substring(0, flag - 3);
                }
            }
            return result;
        }
        return amount;
    }

    /**
     * Created on the main thread with the activity, so dialog and finish calls posted here from
     * callbacks run on that thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case showWaitWhat:
                    waitDialog.show();
                    break;
                case dismissWhat:
                    waitDialog.dismiss();
                    break;
                case finishWhat:
                    finish();
                    break;
                case 0:
                    waitDialog.dismiss();
                    break;
                // Code 100 notifies EventBus subscribers with a PayMessageEvent before closing the
                // screen.
                case 100:
                    waitDialog.dismiss();
                    EventBus.getDefault().post(new PayMessageEvent());
                    finish();
                    break;
            }
        }
    };

    /**
     * Receives the SubmitTripleTask outcome and dismisses the wait dialog for every message code.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            waitDialog.dismiss();
            switch (msg.what) {
                case 0:
                    // Code 0 shows the server's "Message" text as a toast and keeps the screen
                    // open; code 1 posts PayMessageEvent and finishes.
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    ToastUtils.showToast(PayalterOrderDetailActivity.this, jsonObject.optString("Message"));
                    break;
                case 1:
                    EventBus.getDefault().post(new PayMessageEvent());
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onStart(int requestId) {

    }

    @Override
    public void onNetErro(int requestId) {
        // Callbacks for any request id other than 302 are ignored.
        if (requestId == networkRequestCode) {
            waitDialog.dismiss();
            ToastUtils.showToast(PayalterOrderDetailActivity.this, R.string.str_common_network_fail);
        }
    }

    @Override
    public void onDataParseErro(int requestId) {
        if (requestId == networkRequestCode) {
            waitDialog.dismiss();
            ToastUtils.showToast(PayalterOrderDetailActivity.this, R.string.data_parse_erro);
        }
    }

    @Override
    public void onSuccesful(int requestId, ResponseData<?> responseData) {

    }

    @Override
    public void onError(String err) {
        uiHandler.sendEmptyMessage(dismissWhat);
        ToastUtils.showToast(PayalterOrderDetailActivity.this, err);
    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult evidenceResult) {
        uiHandler.sendEmptyMessage(dismissWhat);
        // A null result only dismisses the dialog; otherwise the wrong-password dialog shows
        // errorNum and reports back to onPayConfirmed.
        if (evidenceResult != null) {
            DialogUtil.showWrongPasswordDialog(this, evidenceResult.errorNum, PayalterOrderDetailActivity.this);
        }
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult evidenceResult) {
        CardManager mCardManager = CardManager.getInstance();
        // 获取默认的卡片信息
        CardBean cardBean = mCardManager.getDefaultCard(PayalterOrderDetailActivity.this, addressId + "");
        // evidenceResult is not read, so the card paths can pass null. The task gets the stored
        // installment id, a blank second argument and the customer id of the default card for
        // addressId.
        new SubmitTripleTask(PayalterOrderDetailActivity.this, resultHandler, installmentId + "", "", cardBean.getCustomerId()).start();
    }

    @Override
    public void onPayConfirmed() {
        // Reopens the pay dialog for the same amount with pay type 1 after the wrong-password
        // dialog is confirmed.
        PayDialogActivity.startPayDialog(PayalterOrderDetailActivity.this, payRequestCode, "$", "USD", payAmount, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is -1, so the synthetic call below with -1 passes this check.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case payRequestCode:
                if (data != null) {
                    // The pay dialog outcome is one of three cases: a request to change payment
                    // type, a newly added card, or an entered password.
                    boolean selectPayType = data.getBooleanExtra("to_select_pay_type", false);
                    if (selectPayType) {
                        boolean isToWechatPay = data.getBooleanExtra("toWechatPay", false);
                        if (isToWechatPay) {
                            // For the WeChat choice, the selection screen is skipped and a result
                            // with paytype 5 is fed straight into the 1413 case.
                            Intent intent = new Intent();
                            intent.putExtra("paytype", 5);
                            onActivityResult(1413, -1, intent);
                            return;
                        }
                        // The unrestricted-cards flag is static and reset in onDestroy; selection
                        // results return under 1413.
                        SelectPaymentDialogActivity.setCardsUnrestricted(true);
                        SelectPaymentDialogActivity.startPayment(PayalterOrderDetailActivity.this, 1413, "$", "USD", payAmount, false,
                                new int[]{11}, false, CardManager.getInstance().getDefaultCard(PayalterOrderDetailActivity.this, addressId + ""), "temporary");
                    } else {
                        CardBean cardBean = (CardBean) data.getSerializableExtra("newCardAdded");
                        if (cardBean != null) {
                            uiHandler.sendEmptyMessage(showWaitWhat);
                            // A new card submits immediately, like the broadcast path, without
                            // password verification.
                            onPwdVerifiedSucc(null);
                        } else {
                            String pwd = data.getStringExtra("pwd");
                            if (!TextUtils.isEmpty(pwd)) {
                                uiHandler.sendEmptyMessage(showWaitWhat);
                                // Verification is asynchronous; the wait dialog stays up until a
                                // listener callback or resultHandler dismisses it.
                                PasswordManager.getInstance().setPassword(pwd, "pay", "temporary", 1);
                            }
                        }
                    }
                }
                break;
            case 1413:// 选择支付方式回调
                // The pay type defaults to 1 when absent; it is stored in CardManager and reused
                // to reopen the pay dialog.
                int selectPayType = data.getIntExtra("paytype", 1);
                CardManager.getInstance().setSelectedIndex(selectPayType);
                PayDialogActivity.startPayDialog(PayalterOrderDetailActivity.this, payRequestCode, "$", "USD", payAmount, selectPayType);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the static flag, the listener and the receiver set up earlier. A receiver still
        // registered when the activity is destroyed is reported by Android as leaked.
        SelectPaymentDialogActivity.setCardsUnrestricted(false);
        PasswordManager.getInstance().removeListener(this);
        unregisterReceiver(cardAddedReceiver);
    }

    @Override
    public void onInstallmentClick(int position) {
        installmentId = paylaterBean.getInstallment().get(position).getInstallment_id();
        // Float.parseFloat throws NumberFormatException on a non-numeric amount. The literal 101
        // equals payRequestCode, so the result is routed to that case.
        payAmount = Float.parseFloat(paylaterBean.getInstallment().get(position).getAmount());
        PayDialogActivity.startPayDialog(PayalterOrderDetailActivity.this, 101, "$", "USD", payAmount, 1);
    }
}
