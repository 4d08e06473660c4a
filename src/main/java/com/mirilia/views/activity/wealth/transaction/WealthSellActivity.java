/*
 * Runs the sell screen for one wealth holding: it loads the holding's sell terms from the server,
 * checks the typed amount and its fee as it changes, and submits the transfer-out, asking for a
 * payment password when the amount is above a server-given limit. Both network calls build a
 * one-command JSON request with Gson on the calling thread, post it from a ThreadUtils worker, and
 * report back by sending the command's result code to messageHandler, which updates the views. The
 * shared requestKind field tells the handler which call a success belongs to, and initResponse,
 * kept from the init call, feeds the amount watcher, the submit checks and the pay dialog. The
 * order is fixed: the amount field stays disabled until the init call succeeds, submit is enabled
 * only by the amount watcher, and a password entered in the pay dialog is verified through
 * PasswordManager, whose success callback sends the transfer.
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

import okhttp3.Request;

/**
 * 卖出
 */
public class WealthSellActivity extends MangerActivity implements View.OnClickListener, PasswordManager.PasswordListener {

    /**
     * Request code for the payment-password dialog; onActivityResult reads the entered password
     * only for results carrying this code.
     */
    private final static int REQUEST_CODE_PWD = 1001;
    private final static int REQUEST_CODE_RESERVED = 1002;

    /**
     * The handler's what values. MSG_SUCCESS and MSG_FAIL match the server's command result codes
     * 1 and 0, because both success callbacks send the result code itself as the message; the
     * literal 2 is handled as a network error.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAIL = 0;
    /**
     * Used to show or hide loadingDialog through messageHandler.
     */
    private static final int MSG_SHOW_LOADING = 1010;
    private static final int MSG_HIDE_LOADING = 1020;

    private String sessionToken;
    /**
     * Holding id from the "id" extra; both requests are skipped while it is empty, and no progress
     * dialog is shown then.
     */
    private String wealthGid;
    /**
     * Shown while either request runs; the handler's success, failure and network-error cases
     * close it.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Set on each submit: true when the amount is within freeMoney and no password is asked, so
     * requestTransferOut sends the stored fixed evidence instead of the temporary one left by
     * password verification.
     */
    private boolean fixedEvidence = false;
    /**
     * Current user id from the application's address book; its string form is the key for loading
     * the fixed pay evidence.
     */
    private int addressBookId;
    /**
     * Fee computed by the amount watcher for the latest text; requestTransferOut sends it as the
     * fee field, so it must follow the text being submitted.
     */
    private double fee;
    /**
     * Covers the password and transfer step, separate from progressDialog used for requests.
     */
    private LoadingDialog3 loadingDialog;

    private ImageView sellIcon;
    private TextView titleView;
    private TextView unitView;
    private TextView convertAllView;
    private TextView tipsView;
    private Button submitButton;
    private EditText moneyEdit;
    private AppToolbar toolbar;
    private LinearLayout agreeLayout;
    private TextView agreeText;
    private CheckBox agreeCheck;
    private View networkErrorView;
    private ImageView networkErrorIcon;

    /**
     * 不超过此金额时无需输入支付密码
     */
    private double freeMoney = 0d;

    /**
     * 0 after the init response, 1 after the transfer response; each success callback sets it
     * before sending the message, so the MSG_SUCCESS case knows which response to act on.
     */
    private int requestKind = 0;

    /**
     * Opens this screen for the holding id gid, passed as the "id" extra, with the new screen
     * sliding in from the left while the caller stays in place.
     */
    public static void startWealthSell(Activity activity, String gid) {
        Intent intent = new Intent(activity, WealthSellActivity.class);
        intent.putExtra("id", gid);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    /**
     * Without a network, listeners are never bound and no init call is made, so only the error
     * layout is shown and the amount field stays disabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wealth_sell);

        addressBookId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();

        wealthGid = getIntent().getStringExtra("id");
        bindViews();
        if (checkNetworkAvailable()) {
            bindListeners();
            requestInitSell();
        }
    }

    /**
     * Looks up every view and creates both dialogs. The network-error GIF is loaded up front so it
     * is ready whenever the error layout appears. The amount field is disabled here and enabled
     * only after a successful init response, which keeps the watcher from reading initResponse
     * before it is set.
     */
    private void bindViews() {
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        Glide.with(this)
                .load(R.drawable.network_error_gif)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(networkErrorIcon);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_wealth_ay_sell);
        sellIcon = (ImageView) findViewById(R.id.iv_wealth_sell_icon);
        titleView = (TextView) findViewById(R.id.tv_wealth_sell_name);
        unitView = (TextView) findViewById(R.id.tv_wealth_ay_sell_unit);
        convertAllView = (TextView) findViewById(R.id.tv_wealth_ay_sell_convert_all);
        tipsView = (TextView) findViewById(R.id.tv_wealth_ay_sell_tips);
        submitButton = (Button) findViewById(R.id.btn_wealth_ay_sell_submit);
        moneyEdit = (EditText) findViewById(R.id.edit_wealth_ay_sell_money);
        progressDialog = new LoadingDialog2(this);
        loadingDialog = new LoadingDialog3(this);
        agreeLayout = (LinearLayout) findViewById(R.id.layout_agree);
        agreeText = (TextView) findViewById(R.id.tv_wealth_ay_sell_out_agree);
        agreeCheck = (CheckBox) findViewById(R.id.cb_wealth_ay_sell_out_agree);
        networkErrorView = findViewById(R.id.layout_wealth_ay_sell_network_error);
        moneyEdit.setEnabled(false);
    }

    /**
     * Registers this activity with the shared PasswordManager, which onDestroy undoes. Submit
     * starts disabled and only the amount watcher turns it on.
     */
    private void bindListeners() {
        agreeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        PasswordManager.getInstance().addListener(this);

        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                WealthSellActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Calling setText in here runs this watcher again on the new text before the outer
            // call goes on. The nested pass validates the rewritten value; after cutting the
            // decimals the outer pass stops, so the fee follows the text that is sent.
            @Override
            public void afterTextChanged(Editable s) {
                // Reads from the field rather than from s; every setText below re-enters this
                // method before the current call goes on.
                String text = moneyEdit.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // A leading dot is replaced by "0." with the cursor after the dot, e.g. typing
                    // "." gives "0."; the nested pass parses "0." as zero and keeps submit
                    // disabled.
                    if (text.contains(".") && text.indexOf(".") == 0) {
                        moneyEdit.setText("0.");
                        moneyEdit.setSelection(2);
                        submitButton.setEnabled(false);
                    } else {
                        // More than two decimals means the dot sits before the last three
                        // characters: for "12.345" the dot is at 2 and length minus 3 is 3, so the
                        // text becomes "12.34" with the cursor at 5.
                        if (text.contains(".") && (text.indexOf(".") < (text.length() - 3))) {
                            moneyEdit.setText(text.substring(0, text.indexOf(".") + 3));
                            moneyEdit.setSelection(text.indexOf(".") + 3);
                            return;
                        }
                        // Zero amounts such as "0" or "0.00" keep submit disabled and leave the
                        // tips as they were.
                        if (Double.parseDouble(text) <= 0) {
                            submitButton.setEnabled(false);
                        } else {
                            // The fee rate and its bounds arrive as strings in the init data and
                            // are parsed on each change; the typed amount goes in as balance to
                            // calculateClampedInterest, and its result replaces the stored fee.
                            double fee = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getFee());
                            double fee_max = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getFee_max());
                            double fee_min = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getFee_min());
                            double balance = Double.parseDouble(text);
                            WealthSellActivity.this.fee = 0d;
                            WealthSellActivity.this.fee = WealthTextUtils.calculateClampedInterest(balance, fee, fee_max, fee_min);
                            // The "inputing" template gets the fee formatted to two decimals; any
                            // failure in building it leaves the tips empty.
                            try {
                                tipsView.setText(WealthTextUtils.fillInputPlaceholder(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getInput_tpl().getInputing(), "" + DecimalUtils.formatTwoDecimals(WealthSellActivity.this.fee)));
                            } catch (Exception e) {
                                tipsView.setText("");
                            }
                            // This check runs after the fee text is set, so an amount at or below
                            // pur_amount_min replaces the fee tips with the highlighted minimum
                            // notice. The minimum itself is refused: with a minimum of 100, "100"
                            // keeps submit off and "100.01" passes.
                            if (Double.parseDouble(text) <= Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getPur_amount_min())) {
                                submitButton.setEnabled(false);
                                tipsView.setText(WealthTextUtils.highlightText(WealthSellActivity.this, getResources().getString(R.string.shanhui_minimumpayment)));
                                return;
                            }
                            // Amounts above the withdrawal limit are replaced by the limit, e.g.
                            // limit 50 and input "80" leaves "50"; the nested pass recomputes the
                            // fee for that value, then the cursor moves to the end of the new
                            // text.
                            if (Double.parseDouble(text) > Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getWithdrawal())) {
                                moneyEdit.setText(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getWithdrawal() + "");
                                String text1 = moneyEdit.getText().toString();
                                moneyEdit.setSelection(text1.length());
                            }
                            // Reached only when the amount is positive, above the minimum and,
                            // after any capping, within the limit.
                            submitButton.setEnabled(true);
                        }
                    }
                } else {
                    // Empty field: the tips go back to the before-input template and submit is
                    // turned off.
                    try {
                        tipsView.setText(WealthTextUtils.buildTemplateText(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getInput_tpl().getBefore_input()));
                    } catch (Exception e) {
                        tipsView.setText("");
                    }
                    submitButton.setEnabled(false);
                }
            }
        });

    }

    /**
     * Last init response, assigned in the request callback; the watcher, onClick and the handler
     * read its INITTRANSFERWEALTHOUT data only after the amount field is enabled, by which point
     * it is set.
     */
    private BaseResponseBean<InitTransferOutResBean> initResponse;

    /**
     * 卖出初始化
     */
    private void requestInitSell() {
        // Without a holding id nothing is sent and the screen stays empty.
        if (!TextUtils.isEmpty(wealthGid)) {
            progressDialog.show();
            BaseRequestBean<InitTransferOutReqBean> baseRequestBean = new BaseRequestBean<>();
            // The request names its single command in commandOrder, and commandNum is that array's
            // length, 1.
            baseRequestBean.setCommandOrder(new String[]{"INITTRANSFERWEALTHOUT"});
            baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
            baseRequestBean.setCommand(new InitTransferOutReqBean());
            // InitTransferWealthOut is an inner class, so it is created on the command bean
            // instance.
            InitTransferOutReqBean.InitTransferWealthOut init = baseRequestBean.getCommand().new InitTransferWealthOut();
            init.setGid(wealthGid);
            baseRequestBean.getCommand().setINITTRANSFERWEALTHOUT(init);
            // Only the HTTP post runs on the worker; the JSON is built before handing off.
            final String json = new Gson().toJson(baseRequestBean);

            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient2.post(WealthSellActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                        @Override
                        public void onSuccess(String jsonData) {
                            // Set before parsing so the handler's success case treats this as the
                            // init call.
                            requestKind = 0;
                            Type type = new TypeToken<BaseResponseBean<InitTransferOutResBean>>() {
                            }.getType();
                            initResponse = new Gson().fromJson(jsonData, type);
                            if (initResponse != null) {
                                // A positive server time updates the shared TimestampHolder; zero
                                // or negative is ignored.
                                if (initResponse.getUnixTime() > 0) {
                                    TimestampHolder.setTimestamp(initResponse.getUnixTime());
                                }
                                // freeMoney changes only on result 1 with a non-empty free_money;
                                // otherwise it keeps its value, 0 at start, so every positive
                                // amount asks for a password.
                                if (initResponse.getCommand().getINITTRANSFERWEALTHOUT().getResult() == 1) {
                                    if (!TextUtils.isEmpty(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getFree_money())) {
                                        freeMoney = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getFree_money());
                                    }
                                }
                                // The result code is the message: 1 reaches MSG_SUCCESS, 0
                                // MSG_FAIL, 2 the network-error case, and other codes the default
                                // branch, which closes no dialog.
                                messageHandler.sendEmptyMessage(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getResult());
                            } else {
                                // A null parse result, as Gson returns for an empty body, is
                                // reported as failure.
                                messageHandler.sendEmptyMessage(MSG_FAIL);
                            }
                        }

                        @Override
                        public void onStart2() {
                            // what 2 makes the handler close both dialogs and show the
                            // network-error layout.
                            messageHandler.sendEmptyMessage(2);
                        }

                        // I/O failures take the same network-error path.
                        @Override
                        public void onFailure2(Request call, IOException e) {
                            messageHandler.sendEmptyMessage(2);
                        }
                    });
                }
            });

        }
    }

    private BaseResponseBean<TransferOutResBean> transferResponse;

    /**
     * 卖出提交
     */
    private void requestTransferOut() {
        // Sends the sell with the amount as typed and the fee last computed by the watcher; called
        // directly from onClick for amounts within freeMoney and from onPwdVerifiedSucc otherwise.
        if (!TextUtils.isEmpty(wealthGid)) {
            progressDialog.show();
            BaseRequestBean<TransferOutReqBean> baseRequestBean = new BaseRequestBean<>();
            baseRequestBean.setCommandOrder(new String[]{"TRANSFERWEALTHOUT"});
            baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
            baseRequestBean.setCommand(new TransferOutReqBean());
            TransferOutReqBean.TransferWealthOut out = baseRequestBean.getCommand().new TransferWealthOut();
            out.setGid(wealthGid);
            // fee + "" gives Java's double text, e.g. 1.5 becomes "1.5" and 2 becomes "2.0", not
            // the two-decimal form shown in the tips.
            out.setFee(fee + "");
            out.setMoney(moneyEdit.getText().toString());
            // The evidence kind follows fixedEvidence from the last submit: the stored fixed
            // evidence for this user when no password was asked, else the temporary evidence from
            // password verification.
            if (fixedEvidence) {
                out.setPayEvidence(PasswordService.loadFixedEvidence(this, addressBookId + ""));
                out.setPayEvidenceType("fixed");
            } else {
                out.setPayEvidence(PasswordService.getTemporaryEvidence());
                out.setPayEvidenceType("temporary");
            }
            baseRequestBean.getCommand().setTRANSFERWEALTHOUT(out);
            final String json = new Gson().toJson(baseRequestBean);
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient2.post(WealthSellActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                        @Override
                        public void onSuccess(String jsonData) {
                            // Marks this as the transfer call for the handler's success case.
                            requestKind = 1;
                            Type type = new TypeToken<BaseResponseBean<TransferOutResBean>>() {
                            }.getType();
                            transferResponse = new Gson().fromJson(jsonData, type);
                            if (transferResponse != null) {
                                if (transferResponse.getUnixTime() > 0) {
                                    TimestampHolder.setTimestamp(transferResponse.getUnixTime());
                                }
                                if (transferResponse.getCommand().getTRANSFERWEALTHOUT().getResult() == 1) {
                                }
                                // Same code-as-message mapping as the init call, so a transfer
                                // result of 0 shows the FAIL toast and closes both dialogs.
                                messageHandler.sendEmptyMessage(transferResponse.getCommand().getTRANSFERWEALTHOUT().getResult());
                            } else {
                                messageHandler.sendEmptyMessage(MSG_FAIL);
                            }
                        }

                        @Override
                        public void onStart2() {
                            messageHandler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onFailure2(Request call, IOException e) {
                            messageHandler.sendEmptyMessage(2);
                        }
                    });
                }
            });
        }
    }


    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so messages sent from the request callbacks are handled on the main thread, where
     * views can be changed.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Closes both dialogs, since a failure can follow either request.
                case MSG_FAIL:
                    progressDialog.dismiss();
                    loadingDialog.dismiss();
                    ToastUtils.showToast(WealthSellActivity.this, "FAIL");
                    break;
                case MSG_SUCCESS:
                    progressDialog.dismiss();
                    // Init success: fills the screen from the init data and enables the amount
                    // field.
                    if (requestKind == 0) {
                        // A non-empty risk warning opens a dialog whose two buttons only close it;
                        // the screen is filled behind it either way.
                        if (!TextUtils.isEmpty(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getRisk_warning())) {
                            final CommonDialog2 dialog = new CommonDialog2(WealthSellActivity.this, "", initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getRisk_warning(), true, true);
                            dialog.show();
                            dialog.setOkButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setCancelButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        titleView.setText(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getTitle() + "");
                        try {
                            tipsView.setText(WealthTextUtils.buildTemplateText(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getInput_tpl().getBefore_input()) + "");
                        } catch (Exception e) {
                            tipsView.setText("");
                        }
                        // The agreement row is shown only when a protocol is present, and onClick
                        // asks for the box to be ticked only in that case.
                        if (initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getProtocol() != null) {
                            agreeText.setText(WealthTextUtils.buildTemplateText(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getProtocol()));
                            WealthTextUtils.setClickableLinks(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getProtocol(), WealthSellActivity.this, agreeText);
                            agreeLayout.setVisibility(View.VISIBLE);
                        } else {
                            agreeLayout.setVisibility(View.GONE);
                        }
                        // Enabling the field here is what first lets the amount watcher run.
                        moneyEdit.setEnabled(true);
                        // The hint shows the maximum as symbol plus withdrawal limit, the same
                        // limit the watcher caps the amount at.
                        WealthTextUtils.setHintText(WealthSellActivity.this, moneyEdit, String.format(getString(R.string.str_wealth_sell_max), initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getSymbols() + initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getWithdrawal()));
                        ImageDisplayUtils.display(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getLogo(), sellIcon);
                        unitView.setText(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getSymbols() + "");
                        convertAllView.setText(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getBalance() + "");
                    } else if (requestKind == 1) {
                        loadingDialog.dismiss();
                        WealthTransferOutResultActivity.start(WealthSellActivity.this, 2, wealthGid, transferResponse.getCommand().getTRANSFERWEALTHOUT().getMoney(), 1);
                        finish();
                    }
                    break;
                case MSG_SHOW_LOADING:
                    loadingDialog.show();
                    break;
                case MSG_HIDE_LOADING:
                    loadingDialog.dismiss();
                    break;
                // Network error from either request: both dialogs close and the error layout
                // covers the screen.
                case 2:
                    progressDialog.dismiss();
                    loadingDialog.dismiss();
                    networkErrorView.setVisibility(View.VISIBLE);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Only the submit button is handled; clicks on the agreement text, also routed here, match no
     * case. Without a connection a submit tap does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wealth_ay_sell_submit:
                if (NetworkUtils.isNetworkConnected(this)) {
                    // Submission needs a non-empty amount and a non-empty balance in the init
                    // data; if either is missing the tap ends silently.
                    if (!TextUtils.isEmpty(moneyEdit.getText().toString())) {
                        if (TextUtils.isEmpty(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getBalance())) {
                            return;
                        }
                    } else {
                        return;
                    }

                    // With a protocol present, an unticked box stops the submit with a toast.
                    if (!agreeCheck.isChecked() && (initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getProtocol() != null)) {
                        ToastUtils.showToast(WealthSellActivity.this, getString(R.string.str_wealth_click_agree));
                        return;
                    }

                    // Amounts up to freeMoney skip the password: with freeMoney 200, 150 is sent
                    // at once with fixed evidence, while 250 opens the pay dialog with the symbol,
                    // balance and amount and waits for its result under REQUEST_CODE_PWD.
                    if (Double.parseDouble(moneyEdit.getText().toString()) <= freeMoney) {
                        fixedEvidence = true;
                        messageHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                        requestTransferOut();
                    } else {
                        fixedEvidence = false;
                        WealthPayDialogActivity.start8(this, "Transfer",
                                initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getSymbols(),
                                Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTHOUT().getData().getBalance()),
                                Double.parseDouble(moneyEdit.getText().toString()), REQUEST_CODE_PWD);
                    }
                }
                break;
        }
    }

    /**
     * Results other than RESULT_OK are ignored. A password from the pay dialog goes to
     * PasswordManager for verification; the outcome comes back through onPwdVerifiedSucc,
     * onPwdVerifiedFailed or onError, and the loading dialog shown here stays up until one of them
     * or the transfer response closes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PWD:
                // 获得支付密码
                String password = data.getStringExtra("pwd");
                if (!TextUtils.isEmpty(password)) {
                    messageHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                    PasswordManager.getInstance().setPassword(password, "pay", "temporary", 1);
                }
                break;
        }
    }

    /**
     * A password-manager error only closes the loading dialog, leaving the user on this screen to
     * try again.
     */
    @Override
    public void onError(String errors) {
        loadingDialog.dismiss();
    }

    /**
     * The toast depends on errorNum: 5 and 1 have their own messages; other counts show attempts
     * left as 5 minus errorNum, e.g. 3 gives 2 left and 0 gives 5, while 6 or more falls back to
     * the plain wrong-password message.
     */
    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult payEvidenceResult) {
        loadingDialog.dismiss();
        if (payEvidenceResult.errorNum == 5) {
            ToastUtils.showToast(this, getString(R.string.wrong_payment_password_2));
        } else if (payEvidenceResult.errorNum == 1) {
            ToastUtils.showToast(this, getString(R.string.wrong_payment_password));
        } else {
            int passwordCountLeft = 5 - payEvidenceResult.errorNum;
            if (passwordCountLeft > 0) {
                ToastUtils.showToast(this, String.format(getString(R.string.wrong_payment_password_1), passwordCountLeft));
            } else {
                ToastUtils.showToast(this, getString(R.string.wrong_payment_password));
            }
        }
    }

    /**
     * fixedEvidence is false on this path, so the transfer sends the temporary evidence made by
     * the verification.
     */
    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult payEvidenceResult) {
        requestTransferOut();
    }

    /**
     * Unregisters from the shared PasswordManager so its callbacks no longer reach this finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        PasswordManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Returns false and shows the error layout when there is no connection, true otherwise.
     */
    private Boolean checkNetworkAvailable() {
        Boolean result = true;
        if (!NetworkUtils.isNetworkConnected(this)) {
            //无网络
            networkErrorView.setVisibility(View.VISIBLE);
            result = false;
        }
        return result;
    }

}
