/*
 * Lets the user repay a pay-later bill either in full or as the first of four installments, using
 * the bill details held by CardManager.getPayLaterDetail(). Confirming fixes the amount and repay
 * type, then opens the payment dialog. Its result either leads to the payment-method picker, whose
 * result reopens the dialog, or delivers a new card or a password. A password goes to
 * PasswordManager, and this activity, registered as its listener, calls requestRepay on success.
 * requestRepay posts the repay command on a worker thread and sends the outcome back through the
 * main-thread handler. Two broadcast receivers can also start the repay directly or close the
 * screen.
 */
package com.mirilia.views.activity.paylater;

import android.app.Activity;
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
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.paylater.PayMessageEvent;
import com.mirilia.model.paylater.RePayReqBean;
import com.mirilia.model.paylater.RepayInfoBean;
import com.mirilia.model.paylater.TextBean;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.common.dialog2.DialogUtil;
import com.mirilia.views.common.dialog2.LoadingDialog3;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.home.PasswordService;

import java.io.IOException;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RepayMentActivity extends MangerActivity implements RequestCallback, PasswordManager.PasswordListener, DialogUtil.DialogActionListener {
    /**
     * Passed as the last argument of PasswordManager.setPassword when the payment dialog returns a
     * password.
     */
    private static final int PAY_PASSWORD_FLAG = 1;

    private Button confirmButton;
    private CheckBox partPaymentCheckBox;
    private CheckBox allPaymentCheckBox;
    private TextView partPayTextView;
    private TextView partPayText;
    private TextView totalPayTextView;
    private TextView allPayHintTv;
    private TextView partPayHintTv;
    /**
     * Request code for PayDialogActivity. Its results are handled in the first case of
     * onActivityResult.
     */
    private final int REQUEST_CODE_PAY = 101;
    private RelativeLayout allPaymentLayout;
    private RelativeLayout partPaymentLayout;
    private int userId;
    private LoadingDialog3 loadingDialog;
    private TextView fenqiTv;
    /**
     * The handler switch uses the literal values 300, 1000 and 200 that these three constants
     * hold, so changing a constant here breaks its match there.
     */
    private final int MSG_DISMISS = 300;
    private final int MSG_SHOW_LOADING = 1000;
    private final int MSG_FINISH = 200;
    /**
     * Set on each confirm click, then reused by the picker path (request 1413) and by
     * requestRepay. It stays 0 until the first confirm.
     */
    private Double repayAmount = 0d;
    /**
     * Either "total_repay" or "split_repay". It is sent unchanged as the repay type of the
     * request.
     */
    private String repayType = "total_repay";
    /**
     * Records which checkbox is the current choice, so the uncheck listeners can re-check it and
     * the pair behaves like radio buttons that a tap cannot clear.
     */
    private boolean totalSelected = true;
    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * activity, normally the main thread. Network callbacks use it to reach the views. 100
     * dismisses the loading dialog, posts PayMessageEvent on EventBus and finishes. 0 and 300 only
     * dismiss, 1000 shows the loading dialog, and 200 finishes. Any other code, such as the 2 sent
     * from onStart2, matches no case and is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100://还款成功
                    loadingDialog.dismiss();
                    EventBus.getDefault().post(new PayMessageEvent());
                    finish();
                    break;
                case 0:
                    loadingDialog.dismiss();
                    break;
                case 300:
                    loadingDialog.dismiss();
                    break;
                case 1000:
                    loadingDialog.show();
                    break;
                case 200:
                    finish();
                    break;
            }
        }
    };
    private Dialog installmentDialog;
    private RelativeLayout partLayout;
    private View partPayLineView;
    private ImageView backIv;
    private RelativeLayout titleLayout;
    private final int REQUEST_COMMAND = 302;
    /**
     * On a "com.mirilia.card" broadcast that carries a CardBean under "card", this shows the
     * loading dialog and selects index 1, the UnionPay branch of requestRepay. It then skips
     * password entry by calling onPwdVerifiedSucc with null. A broadcast without the card extra
     * does nothing.
     */
    private BroadcastReceiver cardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mirilia.card")) {
                CardBean cardBean = (CardBean) intent.getSerializableExtra("card");
                if (cardBean != null) {
                    handler.sendEmptyMessage(1000);
                    CardManager.getInstance().setSelectedIndex(1);
                    onPwdVerifiedSucc(null);
                }
            }
        }
    };

    /**
     * The two beans go through Intent.putExtra, so they must be Serializable or Parcelable for the
     * call to compile.
     */
    public static void start(Context context, RepayInfoBean repayInfoBean, TextBean textBean, String isBilling, String limit) {
        Intent intent = new Intent(context, RepayMentActivity.class);
        intent.putExtra("isBilling", isBilling);
        intent.putExtra("limit", limit);
        intent.putExtra("repayInfoBean", repayInfoBean);
        intent.putExtra("textBean", textBean);
        context.startActivity(intent);
    }

    /**
     * Both registrations come before initView, and initView must run before initData and
     * initListener, because those two read the view fields it fills. The fullscreen-layout flag
     * draws content under the status bar, which initView offsets by hand. The light-status-bar
     * flag keeps the icons readable on the white bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("fenqi_success");
        registerReceiver(installmentSuccessReceiver,filter2);
        PasswordManager.getInstance().addListener(this);
        initView();
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#ffffff"), 1);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initData();
        initListener();
    }

    /**
     * Precondition: getPayLaterDetail() and its isInstallment value must be non-null, or the
     * equals call throws. With "1", both options are shown and full repayment is preselected.
     * Otherwise the installment row is hidden, its checkbox is disabled, and the full-repay
     * checkbox stays checked but hidden, so confirm always takes the full-amount branch.
     */
    private void initData() {
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        partPayHintTv.setText("Pay in 4 installments, Service Charge Rate is " + CardManager.getPayLaterDetail().getRate());
        if (CardManager.getPayLaterDetail().getIsInstallment().equals("1")) {
            partPaymentLayout.setVisibility(View.VISIBLE);
            totalSelected=true;
            allPaymentCheckBox.setChecked(true );
            partPaymentCheckBox.setChecked(false);
            repayType = "total_repay";
        } else {
            partPaymentLayout.setVisibility(View.GONE);
            totalSelected=true;
            allPaymentLayout.setVisibility(View.VISIBLE);
            allPaymentCheckBox.setChecked(true);
            partPaymentCheckBox.setEnabled(false);
            allPaymentCheckBox.setVisibility(View.GONE);
            repayType = "total_repay";
        }
        // The first installment amount is turned into text by appending "". The amount due has its
        // commas removed, so "1,234.50" shows as "1234.50".
        partPayTextView.setText(CardManager.getPayLaterDetail().getFirstAmount() + "");
        totalPayTextView.setText(CardManager.getPayLaterDetail().getNeed_repay().replaceAll(",", ""));
        // The handler cases call this dialog, so no loading message may be handled before this
        // line has run.
        loadingDialog = new LoadingDialog3(this);
    }

    private void initListener() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // With full repay checked, the amount due is parsed after removing commas ("1,050.25"
        // becomes 1050.25); a value that is not numeric throws NumberFormatException. With
        // installments, the first installment amount is used instead. The last argument, 1, is the
        // same payment type that the 1413 path passes from the picker.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allPaymentCheckBox.isChecked()) {
                    repayAmount = Double.parseDouble(CardManager.getPayLaterDetail().getNeed_repay().replaceAll(",", ""));
                    repayType = "total_repay";
                } else {
                    repayAmount = CardManager.getPayLaterDetail().getFirstAmount();
                    repayType = "split_repay";
                }
                PayDialogActivity.startPayDialog(RepayMentActivity.this, REQUEST_CODE_PAY, "$", "USD", repayAmount, 1);
            }
        });
        // Trace: tapping the installment box sets totalSelected to false and unchecks this box.
        // This listener then sees false with totalSelected already false, so it leaves the box
        // unchecked. Tapping this box while it is checked gives false with totalSelected true, so
        // it checks itself again.
        allPaymentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    totalSelected = true;
                    partPaymentCheckBox.setChecked(false);
                } else {
                    if (totalSelected) {
                        allPaymentCheckBox.setChecked(true);
                    }
                }
            }
        });
        // This mirrors the full-repay listener. A tap on the checked installment box is undone
        // while totalSelected is false.
        partPaymentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    totalSelected = false;
                    allPaymentCheckBox.setChecked(false);
                } else {
                    if (!totalSelected) {
                        partPaymentCheckBox.setChecked(true);
                    }
                }
            }
        });
        // Opens the bottom sheet that lists the four installment dates, amounts and fees.
        partLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInstallmentDialog();
            }
        });
    }


    /**
     * The top margin equals the status bar height, so the title is not hidden under the bar that
     * the fullscreen flag in onCreate lets content draw behind. The card receiver is registered
     * with a permission, so only senders that hold ManifestConstant.PERMISSION_INNER_BROADCAST can
     * reach it. onDestroy unregisters it.
     */
    private void initView() {
        partLayout= (RelativeLayout) findViewById(R.id.part_layout);
        partPayLineView = findViewById(R.id.part_pay_line_view);
        backIv= (ImageView) findViewById(R.id.back_iv);
        titleLayout= (RelativeLayout) findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        lp.topMargin= ScreenUtils.getStatusBarHeight(RepayMentActivity.this);
        titleLayout.setLayoutParams(lp);
        fenqiTv = (TextView) findViewById(R.id.fenqi_iv);
        partPayText = (TextView) findViewById(R.id.part_pay_text);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        partPaymentCheckBox = (CheckBox) findViewById(R.id.part_payment_checkbox);
        allPaymentCheckBox = (CheckBox) findViewById(R.id.all_payment_checkbox);
        partPayTextView = (TextView) findViewById(R.id.part_pay_textview);
        totalPayTextView = (TextView) findViewById(R.id.total_pay_textview);
        allPayHintTv = (TextView) findViewById(R.id.all_pay_hint_tv);
        partPayHintTv = (TextView) findViewById(R.id.part_pay_hint_tv);
        allPaymentLayout = (RelativeLayout) findViewById(R.id.all_payment_layout);
        partPaymentLayout = (RelativeLayout) findViewById(R.id.part_payment_layout);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mirilia.card");
        registerReceiver(cardReceiver, intentFilter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
    }

    /**
     * Only RESULT_OK results are handled. For the payment dialog, three outcomes are checked in
     * order, and each returns or ends the case. First, a request to change the payment type goes
     * either straight to a 1413 result or to the picker. Second, a newly added card goes straight
     * to the repay. Third, a non-empty password is handed to PasswordManager, whose verdict
     * arrives in onPwdVerifiedSucc or onPwdVerifiedFailed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PAY:
                    if (data != null) {
                        if (data.getBooleanExtra("to_select_pay_type", false)) {
                            // Builds a 1413 result with paytype 5 and handles it by calling this
                            // method directly, without opening the picker.
                            if (data.getBooleanExtra("toWechatPay", false)) {
                                Intent intent = new Intent();
                                intent.putExtra("paytype", 5);
                                onActivityResult(1413, Activity.RESULT_OK, intent);
                            } else {
                                // The unrestricted-cards flag is static, and onDestroy sets it
                                // back to false. The picker's result returns here under request
                                // code 1413.
                                SelectPaymentDialogActivity.setCardsUnrestricted(true);
                                SelectPaymentDialogActivity.startPayment(RepayMentActivity.this, 1413, "$", "USD", repayAmount, false, new int[]{11},
                                        false, CardManager.getInstance().getDefaultCard(RepayMentActivity.this, userId + ""), "temporary");
                            }
                            return;
                        }
                        CardBean cardBean = (CardBean) data.getSerializableExtra("newCardAdded");
                        if (null != cardBean) {
                            handler.sendEmptyMessage(1000);
                            onPwdVerifiedSucc(null);
                            return;
                        }
                        String str = data.getStringExtra("pwd");
                        if (!TextUtils.isEmpty(str)) {
                            handler.sendEmptyMessage(1000);
                            PasswordManager.getInstance().setPassword(str, "pay", "temporary", PAY_PASSWORD_FLAG);
                        }
                    }
                    break;
                // data is read without a null check, so this path depends on the picker always
                // returning an Intent. A missing "paytype" defaults to 1. The chosen type becomes
                // the selected index, and the payment dialog reopens, which brings control back to
                // the REQUEST_CODE_PAY case.
                case 1413:
                    int type = data.getIntExtra("paytype", 1);
                    CardManager.getInstance().setSelectedIndex(type);
                    PayDialogActivity.startPayDialog(RepayMentActivity.this, REQUEST_CODE_PAY, "$", "USD", repayAmount, type);
                    break;
            }
        }
    }

    /**
     * Builds a one-command request: the order is {"PAYLATERREPAY"}, so the command count is 1.
     * Selected index 1 sends UnionPay with the default card's customer id and show_installment
     * "1". Index 4 sends wallet with an empty customer id. Any other index leaves the pay way and
     * customer id unset. The amount is sent as text from a Double, so 100 is sent as "100.0". The
     * payload is serialized with Gson on the calling thread, and only the HTTP post runs on the
     * worker.
     */
    private void requestRepay() {
        BaseRequestBean<RePayReqBean> request = new BaseRequestBean<>();
        request.setCommandOrder(new String[]{"PAYLATERREPAY"});
        request.setCommandNum(request.getCommandOrder().length);
        RePayReqBean rePayReqBean = new RePayReqBean();
        request.setCommand(rePayReqBean);
        RePayReqBean.PaylaterRepay paylaterRepay = rePayReqBean.new PaylaterRepay();
        switch (CardManager.getInstance().getSelectedIndex()) {
            case 1:
                paylaterRepay.setPayWay("UnionPay");
                paylaterRepay.setShow_installment("1");
                paylaterRepay.setCustomerId(CardManager.getInstance().getDefaultCard(this, userId + "").getCustomerId());
                break;
            case 4:
                paylaterRepay.setCustomerId("");
                paylaterRepay.setPayWay("wallet");
                break;
        }
        paylaterRepay.setBillNos(CardManager.getPayLaterDetail().getBillNos());

        paylaterRepay.setRepayType(repayType);
        paylaterRepay.setAmount(repayAmount + "");
        paylaterRepay.setPay_evidence(PasswordService.getTemporaryEvidence());
        paylaterRepay.setPay_evidence_type("temporary");
        rePayReqBean.setPAYLATERREPAY(paylaterRepay);
        final String json = new Gson().toJson(request);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The URL comes from the active domain at the moment the worker runs, not when the
                // request was built.
                HttpClient2.post(DomainCache.getActiveDomain().getRequestUrl().toString(), json, new HttpCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            // The response is read at Command.PAYLATERREPAY.Result. A missing
                            // object gives 0, and only 1 counts as success (message 100). Any
                            // other value, or unparsable JSON, sends 0, which only dismisses the
                            // loading dialog.
                            JSONObject command = new JSONObject(body).optJSONObject("Command");
                            JSONObject response = command == null ? null : command.optJSONObject("PAYLATERREPAY");
                            int ret = response == null ? 0 : response.optInt("Result");
                            if (ret == 1) {
                                handler.sendEmptyMessage(100);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        // No handler case matches 2, so this start notice has no visible effect.
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        // A network failure closes the loading dialog without showing any message.
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }


    @Override
    public void onStart(int command) {
    }

    /**
     * This and onDataParseErro only react to command 302 (REQUEST_COMMAND). Other commands are
     * ignored.
     */
    @Override
    public void onNetErro(int command) {
        if (command == REQUEST_COMMAND) {
            loadingDialog.dismiss();
            ToastUtils.showToast(RepayMentActivity.this, R.string.str_common_network_fail);
        }
    }

    @Override
    public void onDataParseErro(int command) {
        if (command == REQUEST_COMMAND) {
            loadingDialog.dismiss();
            ToastUtils.showToast(RepayMentActivity.this, R.string.data_parse_erro);
        }
    }

    @Override
    public void onSuccesful(int command, ResponseData<?> data) {
    }

    /**
     * Dismisses through the handler using MSG_DISMISS (300), then shows the error text as a toast.
     */
    @Override
    public void onError(String errorMsg) {
        handler.sendEmptyMessage(MSG_DISMISS);
        ToastUtils.showToast(this, errorMsg);
    }

    /**
     * Passing this activity as the dialog's action listener routes the dialog's confirm action to
     * onPayConfirmed. A null result only dismisses the loading dialog.
     */
    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result) {
        handler.sendEmptyMessage(MSG_DISMISS);
        if (result != null) {
            DialogUtil.showWrongPasswordDialog(this, result.errorNum, this);
        }
    }

    /**
     * The result is not read, which is why the card paths can pass null.
     */
    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result) {
        requestRepay();
    }

    /**
     * Resets the static picker flag, so it does not carry over to later screens. It also removes
     * this listener and unregisters both receivers that were registered in onCreate and initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelectPaymentDialogActivity.setCardsUnrestricted(false);
        PasswordManager.getInstance().removeListener(this);
        unregisterReceiver(cardReceiver);
        unregisterReceiver(installmentSuccessReceiver);
    }

    /**
     * Replays the confirm click: the amount and type are worked out again and the payment dialog
     * reopens.
     */
    @Override
    public void onPayConfirmed() {
        confirmButton.performClick();
    }

    /**
     * The clickable span covers the nine characters that end seven before the end of the text. For
     * a 40-character string that is [24, 33). The text must be at least 16 characters long, or
     * setSpan throws. LinkMovementMethod is needed for the span to receive taps.
     */
    private void setRuleText(final TextView textView, String s) {
        String str = s;
        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        spannable.setSpan(new RuleClickableSpan(0), str.length() - 16, str.length() - 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannable);
    }

    /**
     * Reads the first four entries of the installment plan, so the plan must hold at least four,
     * or get throws IndexOutOfBoundsException. Each call builds a new dialog and replaces the
     * field. The close button is found on the dialog, which works once setContentView has run.
     */
    private void showInstallmentDialog() {
        installmentDialog = new Dialog(RepayMentActivity.this, R.style.MyDialog);
        View view = View.inflate(this, R.layout.dialog_bill_bottom_layout, null);
        TextView date1_tv = (TextView) view.findViewById(R.id.date1_tv);
        TextView date2_tv = (TextView) view.findViewById(R.id.date2_tv);
        TextView date3_tv = (TextView) view.findViewById(R.id.date3_tv);
        TextView date4_tv = (TextView) view.findViewById(R.id.date4_tv);
        TextView year1_tv = (TextView) view.findViewById(R.id.year1_tv);
        TextView year2_tv = (TextView) view.findViewById(R.id.year2_tv);
        TextView year3_tv = (TextView) view.findViewById(R.id.year3_tv);
        TextView year4_tv = (TextView) view.findViewById(R.id.year4_tv);
        TextView pay1_tv = (TextView) view.findViewById(R.id.pay1_tv);
        TextView pay2_tv = (TextView) view.findViewById(R.id.pay2_tv);
        TextView pay3_tv = (TextView) view.findViewById(R.id.pay3_tv);
        TextView pay4_tv = (TextView) view.findViewById(R.id.pay4_tv);
        TextView tax1_tv = (TextView) view.findViewById(R.id.tax1_tv);
        TextView tax2_tv = (TextView) view.findViewById(R.id.tax2_tv);
        TextView tax3_tv = (TextView) view.findViewById(R.id.tax3_tv);
        TextView tax4_tv = (TextView) view.findViewById(R.id.tax4_tv);
        TextView rate_tv = (TextView) view.findViewById(R.id.rate_tv);

        rate_tv.setText("Pay in 4 installments, Service Charge Rate is " + CardManager.getPayLaterDetail().getRate());
        date1_tv.setText(CardManager.getPayLaterDetail().getInstallmentPlan().get(0).getMonth());
        date2_tv.setText(CardManager.getPayLaterDetail().getInstallmentPlan().get(1).getMonth());
        date3_tv.setText(CardManager.getPayLaterDetail().getInstallmentPlan().get(2).getMonth());
        date4_tv.setText(CardManager.getPayLaterDetail().getInstallmentPlan().get(3).getMonth());

        year1_tv.setText(CardManager.getPayLaterDetail().getInstallmentPlan().get(0).getYear());
        year2_tv.setText(CardManager.getPayLaterDetail().getInstallmentPlan().get(1).getYear());
        year3_tv.setText(CardManager.getPayLaterDetail().getInstallmentPlan().get(2).getYear());
        year4_tv.setText(CardManager.getPayLaterDetail().getInstallmentPlan().get(3).getYear());

        pay1_tv.setText("Pay $" + CardManager.getPayLaterDetail().getInstallmentPlan().get(0).getAmount());
        pay2_tv.setText("Pay $" + CardManager.getPayLaterDetail().getInstallmentPlan().get(1).getAmount());
        pay3_tv.setText("Pay $" + CardManager.getPayLaterDetail().getInstallmentPlan().get(2).getAmount());
        pay4_tv.setText("Pay $" + CardManager.getPayLaterDetail().getInstallmentPlan().get(3).getAmount());

        tax1_tv.setText("Including service charge $" + CardManager.getPayLaterDetail().getInstallmentPlan().get(0).getFee());
        tax2_tv.setText("Including service charge $" + CardManager.getPayLaterDetail().getInstallmentPlan().get(1).getFee());
        tax3_tv.setText("Including service charge $" + CardManager.getPayLaterDetail().getInstallmentPlan().get(2).getFee());
        tax4_tv.setText("Including service charge $" + CardManager.getPayLaterDetail().getInstallmentPlan().get(3).getFee());

        installmentDialog.setContentView(view);
        // The dialog is pinned to the bottom and spans the full width, with height wrapping its
        // content.
        Window window = installmentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bill_bottom_menu_animStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        installmentDialog.show();
        View view1 = installmentDialog.findViewById(R.id.colse_tax_tv);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installmentDialog.dismiss();
            }
        });

    }

    /**
     * Styles and handles the rule link made by setRuleText. The index passed in is stored but not
     * read by the drawing or click code.
     */
    class RuleClickableSpan extends ClickableSpan {
        private int spanIndex;

        public RuleClickableSpan(int index) {
            this.spanIndex = index;
        }

        /**
         * Draws the link grey, underlined and fake-bold, on a white background.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#666666"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.bgColor= Color.WHITE;
        }

        /**
         * Opens the rule layout in a dialog, which a touch outside it closes.
         */
        @Override
        public void onClick(@NonNull View view) {

            AlertDialog.Builder builder=new AlertDialog.Builder(RepayMentActivity.this,R.style.MyDialog);
            builder.setView(LayoutInflater.from(RepayMentActivity.this).inflate(R.layout.bill_detail_rule_layout,null));
            AlertDialog dialog=builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();


        }
    }
    /**
     * This field is declared after onCreate uses it, but field initializers run when the activity
     * is constructed, so it is already set when onCreate registers it. It is registered without a
     * permission and finishes the screen on "fenqi_success".
     */
    private BroadcastReceiver installmentSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("fenqi_success")){
                finish();
            }
        }
    };

}
