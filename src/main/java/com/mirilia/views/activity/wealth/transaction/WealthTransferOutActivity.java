/*
 * Runs a screen for transferring money out of one wealth product, identified by the gid extra. An
 * init request fetches the product's limits, fee terms, text templates and risk warning, and a
 * text watcher then checks the typed amount against them. Submitting an amount at or below
 * freeMoney posts the transfer at once with fixed evidence. A larger amount first goes through the
 * pay-password dialog and PasswordManager, whose success callback posts it with temporary
 * evidence. Network callbacks pass a result code to handler, and requestType tells the handler
 * which reply initResponse or transferResponse holds.
 */
package com.mirilia.views.activity.wealth.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.account.PasswordManager;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.wealth.InitTransferOutReqBean;
import com.mirilia.model.wealth.InitTransferOutResBean;
import com.mirilia.model.wealth.TransferOutReqBean;
import com.mirilia.model.wealth.TransferOutResBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.wealth.WealthPayDialogActivity;
import com.mirilia.views.activity.wealth.result.WealthTransferOutResultActivity;
import com.mirilia.views.activity.wealth.widget.WealthTextUtils;
import com.mirilia.views.common.dialog.CommonDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog3;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.home.PasswordService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Request;

/**
 * Registered as a PasswordManager listener in bindListeners and removed in onDestroy, so the
 * verification callbacks arrive only between those two calls.
 */
public class WealthTransferOutActivity extends MangerActivity implements View.OnClickListener, PasswordManager.PasswordListener {
    private static final int MSG_RETRY = 1020;
    /**
     * Local message code that only shows loadingDialog, chosen so it cannot collide with the
     * result codes 0, 1 and 2 that the handler also receives.
     */
    private static final int MSG_SHOW_LOADING = 1010;

    /**
     * Request code given to the pay-password dialog; onActivityResult reads the password extra
     * only for this code.
     */
    private static final int REQUEST_PAY_PASSWORD = 1001;
    private static final int REQUEST_PAY_CONFIRM = 1002;
    /**
     * Written into requestType when a reply arrives, so the shared result codes 0 and 1 lead to
     * the init or the transfer branch in the handler.
     */
    private static final int TYPE_INIT = 0;
    private static final int TYPE_TRANSFER = 1;

    private AppToolbar toolbar;
    private ImageView logoImage;
    private TextView nameText;
    private TextView unitText;
    private TextView tipsText;
    private TextView agreeText;
    private Button submitButton;
    private EditText amountEdit;
    private CheckBox agreeCheckBox;
    private View currencyLayout;
    private LinearLayout agreeLayout;
    private LinearLayout tipsLayout;
    private View networkErrorLayout;
    private int userId;

    private LoadingDialog2 progressDialog;

    private String gid;
    private LoadingDialog3 loadingDialog;

    /**
     * Stays null until the first init reply parses; the watcher, onClick and handler read limits,
     * fee terms and templates from it.
     */
    private BaseResponseBean<InitTransferOutResBean> initResponse;
    private BaseResponseBean<TransferOutResBean> transferResponse;
    private List<String> stringList;

    /**
     * Fee computed by the watcher for the current amount and sent unchanged by requestTransfer, so
     * it always matches the last amount that passed the watcher.
     */
    private double fee;
    /**
     * Amount threshold from the init reply; it stays 0 when the reply lacks it, so then every
     * positive amount goes through the password dialog.
     */
    private double freeMoney = 0;
    /**
     * Set in onClick just before a transfer and read by requestTransfer to pick fixed or temporary
     * evidence.
     */
    private boolean usePwdEvidence = false;
    /**
     * Guards bindListeners from running twice, which would add a second watcher and register this
     * listener twice.
     */
    private boolean listenersBound = false;

    /**
     * Assigned only inside the success callbacks, so after a failure the handler still sees the
     * type of the last successful reply.
     */
    private int requestType = TYPE_INIT;

    private ImageView networkErrorIcon;

    /**
     * Passes the product gid as the only extra and slides the new screen in from the left.
     */
    public static void start(Activity activity, String gid) {
        Intent intent = new Intent(activity, WealthTransferOutActivity.class);
        intent.putExtra("gid", gid);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current uid is read here because requestTransfer uses it as the key when loading the
        // fixed evidence.
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        gid = getIntent().getStringExtra("gid");

        initViews();
        // With no connection, listeners stay unbound and no request is made; onRestart retries
        // both.
        if (checkNetwork()) {
            bindListeners();
            requestInit();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_wealth_transfer_out);
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Plays the animated error graphic in the error layout, which checkNetwork or handler code
        // 2 makes visible.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);
        this.toolbar = (AppToolbar) findViewById(R.id.toolbar_wealth_ay_transfer_out);
        this.logoImage = (ImageView) findViewById(R.id.iv_wealth_ay_transfer_out_icon);
        this.tipsText = (TextView) findViewById(R.id.tv_wealth_ay_transfer_out_tips);
        this.agreeCheckBox = (CheckBox) findViewById(R.id.cb_wealth_ay_transfer_out_agree);
        agreeText = (TextView) findViewById(R.id.tv_wealth_ay_transfer_out_agree);
        agreeLayout = (LinearLayout)findViewById(R.id.layout_agree);
        currencyLayout = this.findViewById(R.id.layout_wealth_ay_transfer_out_currency);
        this.nameText = (TextView) findViewById(R.id.tv_wealth_ay_transfer_out_name);
        this.unitText = (TextView) findViewById(R.id.tv_wealth_ay_transfer_out_unit);
        this.submitButton = (Button) findViewById(R.id.btn_wealth_ay_transfer_out_submit);
        this.amountEdit = (EditText) findViewById(R.id.edit_wealth_ay_transfer_out);
        this.loadingDialog = new LoadingDialog3(this);
        this.progressDialog = new LoadingDialog2(this);
        agreeLayout = (LinearLayout)findViewById(R.id.layout_agree);
        agreeText = (TextView) findViewById(R.id.tv_wealth_ay_transfer_out_agree);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_wealth_ay_transfer_out_agree);
        networkErrorLayout = findViewById(R.id.layout_wealth_ay_transfer_out_network_error);
        tipsLayout = (LinearLayout)findViewById(R.id.layout_wealth_ay_transfer_out_tips);

        // Kept disabled until a successful init reply enables it in the handler, so no amount can
        // be typed before the limits are known.
        this.amountEdit.setEnabled(false);
    }

    private void clearAmount() {
        // Setting empty text fires the watcher, which shows the before-input template and disables
        // submit.
        amountEdit.setText("");
    }

    private void bindListeners() {
        agreeText.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        // Submit starts disabled; only the watcher's valid-amount path enables it.
        submitButton.setEnabled(false);
        this.toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                WealthTransferOutActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Does nothing before the init reply arrives, since every check below reads limits
                // from initResponse.
                if(initResponse != null && initResponse.getCommand() != null) {
                    String temp = amountEdit.getText().toString();

                    if (!TextUtils.isEmpty(temp)) {
                        double num;
                        // Input such as ".5" becomes "0." with the cursor after the dot; that
                        // setText fires the watcher again, and "0." parses as 0, which keeps
                        // submit disabled.
                        if (temp.contains(".") && temp.indexOf(".") == 0) {
                            amountEdit.setText("0.");
                            amountEdit.setSelection(2);
                            submitButton.setEnabled(false);
                        } else {
                            // keep at most two decimal places
                            if (temp.contains(".") && temp.indexOf(".") < (temp.length() - 3)) {
                                // Truncates to two decimals: for "12.345" the dot is at 2 and 2 <
                                // 5-3, so it keeps substring(0, 5), "12.34". setText fires the
                                // watcher again with the trimmed value.
                                amountEdit.setText(temp.substring(0, temp.indexOf(".") + 2 + 1));
                                amountEdit.setSelection(temp.indexOf(".") + 2 + 1);
                                // Returning stops this pass from validating the untrimmed text;
                                // the nested pass started by setText does the checks.
                                return;
                            }
                            num = Double.parseDouble(temp);
                            if (num <= 0) {
                                submitButton.setEnabled(false);
                            } else {
                                double fee_rate, fee_max, fee_min, amount;
                                fee_rate = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getFee());
                                fee_max = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getFee_max());
                                fee_min = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getFee_min());
                                amount = Double.parseDouble(temp);
                                fee = 0;

                                // Fee comes from WealthTextUtils.calculateClampedInterest using
                                // the amount with the rate, max and min from the init reply, and
                                // is stored for requestTransfer.
                                fee = WealthTextUtils.calculateClampedInterest(amount, fee_rate, fee_max, fee_min);
                                try {
                                    // Fills the while-typing template with the fee rounded half-up
                                    // to two decimals; if the template is missing or malformed,
                                    // the tips line is left empty.
                                    tipsText.setText(WealthTextUtils.fillInputPlaceholder(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getInput_tpl().getInputing(), "" + DecimalUtils.roundHalfUpFromString("" + fee, 2)));
                                } catch (Exception e) {
                                    tipsText.setText("");
                                }
                                // An amount equal to or below the minimum is rejected as well, and
                                // the highlighted minimum-payment message replaces the fee tip.
                                if (Double.parseDouble(temp) <= Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getPur_amount_min())) {
                                    submitButton.setEnabled(false);
                                    tipsText.setText(WealthTextUtils.highlightText(WealthTransferOutActivity.this, getResources().getString(R.string.shanhui_minimumpayment)));
                                } else {
                                    if (Double.parseDouble(temp) > Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getWithdrawal())) {
                                        // An amount over the withdrawable limit is replaced by the
                                        // limit itself; the nested watcher pass started by this
                                        // setText validates that value and can enable submit.
                                        amountEdit.setText("" + initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getWithdrawal());
                                        String string = amountEdit.getText().toString();
                                        amountEdit.setSelection(string.length());
                                        return;
                                    }
                                    submitButton.setEnabled(true);
                                }
                            }
                        }
                    } else {
                        // With an empty field the before-input template comes back, and submit
                        // stays disabled.
                        try {
                            tipsText.setText(""+WealthTextUtils.buildTemplateText(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getInput_tpl().getBefore_input()));
                        } catch (Exception e) {
                            tipsText.setText("");
                        }
                        submitButton.setEnabled(false);
                    }
                }
            }
        });
        // Registered here rather than in onCreate, so no password callbacks arrive unless
        // listeners were bound.
        PasswordManager.getInstance().addListener(this);
        listenersBound = true;
    }

    private void requestInit() {
        if (!TextUtils.isEmpty(gid)) {
            progressDialog.show();
            BaseRequestBean<InitTransferOutReqBean> body = new BaseRequestBean();

            // The request names its commands in commandOrder, and commandNum is that array's
            // length, 1 here.
            body.setCommandOrder(new String[]{"INITTRANSFERWEALTHOUT"});
            body.setCommandNum(body.getCommandOrder().length);
            body.setCommand(new InitTransferOutReqBean());
            // The inner-class instance needs the command object as its outer instance, so
            // setCommand must run first.
            InitTransferOutReqBean.InitTransferWealthOut ref = body.getCommand().new InitTransferWealthOut();
            ref.setGid(gid);
            body.getCommand().setINITTRANSFERWEALTHOUT(ref);

            // The body is serialized on the calling thread before the background task starts, so
            // the task reads only this string.
            final String json = new Gson().toJson(body);

            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient2.post(WealthTransferOutActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                        @Override
                        public void onSuccess(String body) {
                            // The type is set before parsing, so the handler message sent below
                            // finds the init branch.
                            requestType = TYPE_INIT;
                            Type type = new TypeToken<BaseResponseBean<InitTransferOutResBean>>(){}.getType();
                            initResponse = new Gson().fromJson(body,type);
                            if(initResponse != null) {
                                if(initResponse.getUnixTime() > 0) {
                                    TimestampHolder.setTimestamp(initResponse.getUnixTime());
                                }
                                // freeMoney updates only on result 1 with a non-empty value;
                                // otherwise the earlier value stays.
                                if(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getResult() == 1 && !TextUtils.isEmpty(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getFree_money())){
                                    freeMoney = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getFree_money());
                                }
                                // The server's result value itself becomes the handler message, so
                                // 1 leads to the success branch and 0 to failure; any other value
                                // reaches only the default case.
                                handler.sendEmptyMessage(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getResult());
                            } else {
                                // A body that parses to null is treated as failure code 0.
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onStart2() {
                            // The start hook posts code 0, the same code as a failure, which
                            // dismisses both dialogs.
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFailure2(Request request, IOException e) {
                            handler.sendEmptyMessage(0);
                        }
                    });
                }
            });
        }
    }

    private void requestTransfer() {
        if (!TextUtils.isEmpty(gid)) {
            progressDialog.show();
            BaseRequestBean<TransferOutReqBean> body = new BaseRequestBean();

            body.setCommandOrder(new String[]{"TRANSFERWEALTHOUT"});
            body.setCommandNum(body.getCommandOrder().length);
            body.setCommand(new TransferOutReqBean());
            TransferOutReqBean.TransferWealthOut ref = body.getCommand().new TransferWealthOut();
            ref.setGid(gid);
            // The fee double is sent as its string form, for example 0.5 becomes "0.5".
            ref.setFee(fee + "");
            // The amount is sent as the raw field text, which the watcher has already limited to
            // two decimals and the withdrawable maximum.
            ref.setMoney(amountEdit.getText().toString());
            // Fixed evidence is stored per user and loaded with the uid string; the temporary
            // evidence comes from PasswordService after the password path.
            if (usePwdEvidence) {
                ref.setPayEvidence(PasswordService.loadFixedEvidence(WealthTransferOutActivity.this, userId + ""));
                ref.setPayEvidenceType("fixed");
            } else {
                ref.setPayEvidence(PasswordService.getTemporaryEvidence());
                ref.setPayEvidenceType("temporary");
            }
            body.getCommand().setTRANSFERWEALTHOUT(ref);

            final String json = new Gson().toJson(body);

            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient2.post(WealthTransferOutActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                        @Override
                        public void onSuccess(String body) {
                            requestType = TYPE_TRANSFER;
                            Type type = new TypeToken<BaseResponseBean<TransferOutResBean>>(){}.getType();
                            transferResponse = new Gson().fromJson(body,type);
                            if(transferResponse != null) {
                                if(transferResponse.getUnixTime() > 0) {
                                    TimestampHolder.setTimestamp(transferResponse.getUnixTime());
                                }
                                if(transferResponse.getCommand().getTRANSFERWEALTHOUT().getResult() == 1) {

                                }
                                // Result 1 opens the result screen through the handler; 0 shows
                                // the failure toast.
                                handler.sendEmptyMessage(transferResponse.getCommand().getTRANSFERWEALTHOUT().getResult());
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onStart2() {
                            // The start hook and network failure both post code 2, which hides
                            // both dialogs and shows the network-error layout.
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onFailure2(Request request, IOException e) {
                            handler.sendEmptyMessage(2);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_wealth_ay_transfer_out_submit:
                // With no connection, tapping submit does nothing.
                if (!NetworkUtils.isNetworkConnected(this)) {

                } else {
                    if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
                        // The agreement box must be checked only when the init reply includes a
                        // protocol; without one the box is hidden and ignored.
                        if (!agreeCheckBox.isChecked() && this.initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getProtocol() != null) {
                            ToastUtils.showToast(WealthTransferOutActivity.this, getString(R.string.str_wealth_click_agree));
                        } else {
                            // For example, with freeMoney 100, an amount of 80 skips the password
                            // dialog and posts at once with fixed evidence, while 150 opens the
                            // dialog.
                            if (Double.parseDouble(amountEdit.getText().toString()) <= freeMoney) {
                                usePwdEvidence = true;
                                handler.sendEmptyMessage(MSG_SHOW_LOADING);
                                requestTransfer();
                            } else {
                                usePwdEvidence = false;
                                // The dialog gets the currency symbol, the balance and the amount
                                // for display, and its result returns through onActivityResult
                                // with REQUEST_PAY_PASSWORD.
                                WealthPayDialogActivity.start8(this, "TransferOut", initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getSymbols(),Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getBalance()), Double.parseDouble(amountEdit.getText().toString()),REQUEST_PAY_PASSWORD);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed dialog leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PAY_PASSWORD:
                    String pwd = data.getStringExtra("pwd");
                    if (!TextUtils.isEmpty(pwd)) {
                        handler.sendEmptyMessage(MSG_SHOW_LOADING);
                        // Verification runs in PasswordManager; its outcome comes back through
                        // onPwdVerifiedSucc, onPwdVerifiedFailed or onError on this listener.
                        PasswordManager.getInstance().setPassword(pwd, "pay", "temporary", 1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onError(String error) {
        // Only the loading dialog shown for the submit is closed; no message is shown for this
        // error.
        this.loadingDialog.dismiss();
    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult payEvidenceResult) {
        this.loadingDialog.dismiss();
        // errorNum 5 and 1 get their own fixed messages. Any other value counts down from 5, for
        // example 3 gives n = 2 in the remaining-tries text; n of 0 or less falls back to the
        // plain message.
        if (payEvidenceResult.errorNum == 5) {
            ToastUtils.showToast(this, getString(R.string.wrong_payment_password_2));
        } else if (payEvidenceResult.errorNum == 1) {
            ToastUtils.showToast(this, getString(R.string.wrong_payment_password));
        } else {
            int n = 5 - payEvidenceResult.errorNum;
            String msg = getString(R.string.wrong_payment_password);
            if (n > 0) {
                msg = String.format(getString(R.string.wrong_payment_password_1), n);
            }
            ToastUtils.showToast(this, msg);
        }
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult payEvidenceResult) {
        // The password was accepted, and requestTransfer sends temporary evidence because
        // usePwdEvidence was set to false before the dialog opened.
        requestTransfer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen drops the earlier amount and resets the watcher state.
        clearAmount();
        // Binds listeners only if onCreate skipped them for lack of a connection and the
        // connection is back now.
        if (!listenersBound && checkNetwork()) {
            networkErrorLayout.setVisibility(View.GONE);
            bindListeners();
        }
        // The init request is always repeated, so limits and freeMoney are fresh; it does nothing
        // when gid is empty.
        requestInit();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the PasswordManager singleton so no password callback reaches this
        // screen after it is destroyed.
        PasswordManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Returns false and shows the error layout when offline; it never hides the layout itself, and
     * onRestart does that.
     */
    private Boolean checkNetwork() {
        Boolean type =true;
        if (!NetworkUtils.isNetworkConnected(this)) {
            type = false;
            // 没网络 只显示网络无连接界面
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
        return type;
    }

    /**
     * Built with no looper argument during field setup on the main thread, so it handles messages
     * there and may touch views for the network callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 is a successful reply; requestType tells whether it came from init or
                // from the transfer.
                case 1:
                    progressDialog.dismiss();
                    loadingDialog.dismiss();
                    if (requestType == TYPE_INIT) {
                        if(!TextUtils.isEmpty(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getRisk_warning())) {
                            // A non-empty risk warning shows a dialog: continue closes it, while
                            // cancel also finishes the screen.
                            final CommonDialog2 commonDialog2 = new CommonDialog2(WealthTransferOutActivity.this,"",initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getRisk_warning(),true,true);
                            commonDialog2.show();
                            commonDialog2.setOkButton(getString(R.string.str_wealth_ontinue_operation), R.color.c_txt_e94c50, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    commonDialog2.dismiss();
                                }
                            });
                            commonDialog2.setCancelButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    commonDialog2.dismiss();
                                    finish();
                                }
                            });
                        }
                        ImageDisplayUtils.display(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getLogo(), logoImage);
                        unitText.setText(""+initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getSymbols());
                        nameText.setText(""+initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getTitle());
                        amountEdit.setEnabled(true);
                        // The hint shows the withdrawable maximum with the currency symbol in
                        // front, the same limit the watcher clamps to.
                        WealthTextUtils.setHintText(WealthTransferOutActivity.this, amountEdit, String.format(getString(R.string.str_wealth_transfer_out_max), initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getSymbols() + initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getWithdrawal()));
                        try {
                            if (initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getInput_tpl().getBefore_input() != null) {
                                tipsText.setText(""+WealthTextUtils.buildTemplateText(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getInput_tpl().getBefore_input()));
                                tipsLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            tipsText.setText("");
                        }
                        // The agreement row is shown only when a protocol exists, matching the
                        // checkbox rule in onClick.
                        if(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getProtocol() != null) {
                            agreeText.setText(WealthTextUtils.buildTemplateText(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getProtocol()));
                            WealthTextUtils.setClickableLinks(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getProtocol(), WealthTransferOutActivity.this, agreeText);
                            agreeLayout.setVisibility(View.VISIBLE);
                        }else {
                            agreeLayout.setVisibility(View.GONE);
                        }
                    }else if(requestType == TYPE_TRANSFER){
                        // Opens the result screen with the transferred amount from the reply and
                        // finishes, so back does not return to this form.
                        WealthTransferOutResultActivity.start(WealthTransferOutActivity.this, 0,gid,transferResponse.getCommand().getTRANSFERWEALTHOUT().getMoney(),1);
                        finish();
                    }
                    break;
                case 0:
                    progressDialog.dismiss();
                    loadingDialog.dismiss();
                    // A failed init closes the dialogs silently; only a failed transfer shows the
                    // toast.
                    if (requestType == TYPE_TRANSFER) {
                        ToastUtils.showToast(WealthTransferOutActivity.this, "FAIL");
                    }
                    break;
                // Code 2 comes only from the transfer request's start and failure hooks.
                case 2:
                    progressDialog.dismiss();
                    loadingDialog.dismiss();
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    break;
                // Posted from onClick and onActivityResult to show the loading dialog before the
                // transfer or password check; the 0, 1 and 2 branches dismiss it.
                case MSG_SHOW_LOADING:
                    loadingDialog.show();
                    break;
                default:
                    // Other codes, including server results other than 0 or 1, get the default
                    // handling and leave the dialogs open.
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
