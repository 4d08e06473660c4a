/*
 * Shows a transfer form for one wealth product and sends the transfer order to the server. On
 * creation it posts an init request for the goods id, and the reply's balance, minimum amount, fee
 * settings, free-password limit and exchange rate drive the input checks. Pressing submit picks
 * one of three routes: a direct submit, a password dialog, or an external payment dialog. Each
 * route ends in submitTransfer, sometimes through PasswordManager's verified callback or the
 * card-added broadcast. Both network callbacks write shared response fields and requestType, then
 * post to a single Handler, which updates the UI on the main thread.
 */
package com.mirilia.views.activity.wealth.transaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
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
import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.wealth.InitTransferReqBean;
import com.mirilia.model.wealth.InitTransferResBean;
import com.mirilia.model.wealth.TransferReqBean;
import com.mirilia.model.wealth.TransferResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.activity.wealth.WealthPayDialogActivity;
import com.mirilia.views.activity.wealth.result.WealthTransferResultActivity;
import com.mirilia.views.activity.wealth.widget.WealthTextUtils;
import com.mirilia.views.common.dialog.CommonDialog2;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog3;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.home.PasswordService;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * Registers itself as a PasswordManager listener, so a password entered in a child dialog comes
 * back through onPwdVerifiedSucc or onPwdVerifiedFailed rather than through onActivityResult.
 */
public class WealthTransferActivity extends MangerActivity implements View.OnClickListener, PasswordManager.PasswordListener{
    /**
     * Handler message codes. Both request callbacks post the server's result value directly as
     * msg.what, so a result of 1 runs the success branch and 0 runs the error branch.
     */
    private static final int MSG_ERROR = 0x00;
    private static final int MSG_SUCCESS = 0x01;
    private static final int MSG_NETWORK_ERROR = 0x02;
    private TextView hintText;
    private LinearLayout agreeLayout;
    private EditText moneyInput;
    private Button submitButton;

    private AppToolbar toolbar;
    private TextView unitText;
    private TextView convertAllText;
    private TextView tipsText;
    private TextView protocolText;
    private TextView buyNameText;
    private CheckBox agreeCheckBox;
    private LoadingDialog2 loadingDialog;
    /**
     * Handler codes that only drive the progress dialog. Their large values keep them apart from
     * the small result codes that the server replies post as msg.what.
     */
    private final int MSG_HIDE_LOADING = 12312;
    private final int MSG_SHOW_LOADING = 123123;

    /**
     * Set by the init callback and read by the text watcher, the submit check and the Handler.
     * Until it arrives, the watcher returns early and the input stays disabled.
     */
    private BaseResponseBean<InitTransferResBean> initResponse;
    /**
     * Set by the order callback. The Handler reads it for error toasts and the result screen, and
     * onBackPressed reads it to choose the activity result.
     */
    private BaseResponseBean<TransferResBean> transferResponse;

    private View networkErrorView;
    // 0: last response was the init info, 1: last response was the transfer order
    private int requestType = 0;
    /**
     * Current user's uid from the application, passed as a string to card and fixed-evidence
     * lookups.
     */
    private int userId;
    private String goodsId;
    private LoadingDialog3 progressDialog;
    private CardBean selectedCard;
    /**
     * Amount up to which a transfer can use the stored fixed evidence instead of a fresh password.
     * It stays 0 when the server sends no free_money, so every positive amount then needs a
     * password.
     */
    private double freeMoney = 0.0;
    /**
     * Amount sent as the order's money. It equals the typed amount when paying from balance, or
     * the typed amount times exchangeRate otherwise.
     */
    private double transferAmount;
    /**
     * Chosen in onClick and read by submitTransfer to pick fixed or temporary pay evidence.
     */
    private boolean useFixedEvidence = false;
    /**
     * Defaults to 1, so the external-payment amount equals the typed amount until dr_rate is
     * parsed from a successful init.
     */
    private double exchangeRate = 1.0f;
    private String currencySign = "", currencyUnit = "";
    /**
     * True when the typed amount is covered by the server balance. In that case submitTransfer
     * sends no currency or pay-way fields.
     */
    private boolean fromBalance = false;
    /**
     * Recomputed on every valid keystroke and sent with the order, so it always matches the last
     * amount that passed the watcher.
     */
    private double fee;
    private ImageView errorIcon;

    /**
     * Request codes for the child dialogs. 1413 (payment type chooser) and 2 (reload init) are
     * used as literals in onActivityResult.
     */
    private static final int REQUEST_WEALTH_PAY = 1001;
    private static final int REQUEST_VERIFY = 1002;
    private static final int REQUEST_PAY = 4132;

    /**
     * Starts the screen with the goods id under the same extra key that onCreate reads, and plays
     * the slide-in animation.
     */
    public static void start(Activity context, String goodsId) {
        Intent intent = new Intent(context, WealthTransferActivity.class);
        intent.putExtra("",goodsId);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Taken once at creation. Card and evidence lookups later use this uid even if the account
        // changes.
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        goodsId = getIntent().getStringExtra("");
        // Listens for the card broadcast, which completes the external-payment route after a new
        // card is added. It is registered non-exported on API 33+, and guarded by the app's inner
        // broadcast permission on older releases.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mirilia.card");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cardAddedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cardAddedReceiver, filter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
        }
        // Views must be bound before bindListeners attaches listeners to them and before
        // requestInitInfo's loading dialog is shown.
        initViews();
        bindListeners();
        // Without a connection, only the network error view is shown and no init request is made,
        // so the input stays disabled.
        if (checkNetworkAvailable()) {
            requestInitInfo();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        setContentView(R.layout.activity_wealth_transfer);
        errorIcon = (ImageView)findViewById(R.id.iv_public_network_error_icon);

        // Loads the animated error icon into the network error view, caching the source data on
        // disk.
        Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorIcon);
        toolbar = (AppToolbar)findViewById(R.id.toolbar_wealth_ay_transfer);
        unitText = (TextView)findViewById(R.id.tv_wealth_ay_transfer_unit);
        convertAllText = (TextView)findViewById(R.id.tv_wealth_ay_transfer_convert_all);
        tipsText = (TextView)findViewById(R.id.tv_wealth_ay_transfer_tips);
        submitButton = (Button)findViewById(R.id.btn_wealth_ay_transfer_submit);
        moneyInput = (EditText)findViewById(R.id.edit_wealth_ay_transfer_money);
        loadingDialog = new LoadingDialog2(this);
        hintText = (TextView)findViewById(R.id.tv_wealth_ay_transfer_tips);
        agreeLayout = (LinearLayout) findViewById(R.id.layout_agree);
        protocolText = (TextView) findViewById(R.id.tv_wealth_ay_transfer_in_agree);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_wealth_ay_transfer_in_agree);
        buyNameText = (TextView) findViewById(R.id.tv_wealth_buy_name);
        networkErrorView = findViewById(R.id.layout_wealth_ay_transfer_network_error);
        // Enabled only in the Handler's init success branch, so nothing can be typed before the
        // fee and limit settings exist.
        moneyInput.setEnabled(false);
        progressDialog = new LoadingDialog3(this);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        // Submit starts disabled and only the text watcher enables it, after the amount passes the
        // positive and minimum checks.
        submitButton.setEnabled(false);
        // Paired with removeListener in onDestroy. Without this, password results from
        // PasswordManager would never reach this screen.
        PasswordManager.getInstance().addListener(this);
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before init succeeds there are no fee or limit settings, so edits are ignored.
                // Programmatic edits from setText also re-enter here.
                if (initResponse==null||initResponse.getCommand()==null){
                    return;
                }
                String moneyStr = moneyInput.getText().toString();
                // A cleared field restores the before-input template and the full convert-all
                // text. If the template lookup throws, the tips text is blanked.
                if (TextUtils.isEmpty(moneyStr)) {
                    try {
                        tipsText.setText(WealthTextUtils.buildTemplateText(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getInput_tpl().getBefore_input()));
                        updateConvertAllText();
                    } catch (Exception e) {
                        tipsText.setText("");
                    }
                    submitButton.setEnabled(false);
                    return;
                }
                // A leading dot is replaced with "0." and the cursor goes after it. That setText
                // re-enters the watcher with a value that passes this check.
                if (moneyStr.contains(".") && moneyStr.indexOf(".") == 0) {
                    moneyInput.setText("0.");
                    moneyInput.setSelection(2);
                    submitButton.setEnabled(false);
                    return;
                } else {
                    // Cuts to two decimals. For example, "12.345" has its dot at index 2, and 2 <
                    // 5 - 3, so it becomes "12.34" with the cursor at 5. The re-entered watcher
                    // then runs the full checks on "12.34".
                    if (moneyStr.contains(".") && moneyStr.indexOf(".") < moneyStr.length() - 3) {
                        moneyInput.setText(moneyStr.substring(0, moneyStr.indexOf(".") + 3));
                        moneyInput.setSelection(moneyStr.indexOf(".") + 3);
                        return;
                    }
                }
                // Input is a number field, so after the dot fixes above parseDouble gets a numeric
                // string. Zero, such as "0.", keeps submit disabled.
                double money = Double.parseDouble(moneyStr);
                if (money <= 0.0) {
                    submitButton.setEnabled(false);
                    return;
                }
                // The fee is computed from the typed amount and the server's fee, fee_max and
                // fee_min strings, then shown in the inputting template.
                double feeValue = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getFee());
                double feeMax = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getFee_max());
                double feeMin = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getFee_min());
                fee = 0;
                fee = WealthTextUtils.calculateClampedInterest(money, feeValue, feeMax, feeMin);
                try {
                    tipsText.setText(WealthTextUtils.fillInputPlaceholder(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getInput_tpl().getInputing(), "" + DecimalUtils.formatWithLeadingZero(fee)));
                } catch (Exception e) {
                    tipsText.setText("");
                }
                // Below pur_amount_min, the convert-all line is swapped for the minimum-payment
                // message. The next valid amount restores it through updateConvertAllText.
                double minAmount = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getPur_amount_min());
                if (money < minAmount) {
                    submitButton.setEnabled(false);
                    convertAllText.setText(WealthTextUtils.highlightText(WealthTransferActivity.this, getResources().getString(R.string.shanhui_minimumpayment)));
                    return;
                }
                updateConvertAllText();
                submitButton.setEnabled(true);
            }
        });
    }

    /**
     * Rebuilds the "balance / transfer all" line with the currency symbol. The clickable suffix
     * copies the whole balance into the input, which re-runs the watcher on that amount.
     */
    private void updateConvertAllText() {
        convertAllText.setText(String.format(getResources().getString(R.string.str_wealth_balance_convert_all), initResponse.getCommand().getINITTRANSFERWEALTH().getData().getSymbols() + initResponse.getCommand().getINITTRANSFERWEALTH().getData().getBalance(), getString(R.string.str_wealth_transfer_all)));
        WealthTextUtils.setClickableSuffix(WealthTransferActivity.this, convertAllText, convertAllText.getText().toString(), getString(R.string.str_wealth_transfer_all), new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.c_txt_f02832));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                moneyInput.setText(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getBalance());
                moneyInput.setSelection(moneyInput.getText().toString().length());
            }
        });
    }

    /**
     * Fetches the product's transfer settings. The JSON is built on the calling thread and posted
     * from a ThreadUtils worker. Every outcome ends in a Handler message, whose handling dismisses
     * loadingDialog.
     */
    private void requestInitInfo() {
        if (TextUtils.isEmpty(goodsId + "")) {
            return;
        }
        loadingDialog.show();
        // The request names one command, so the command count is 1, and the goods id is carried
        // inside the nested command object.
        BaseRequestBean requestBean = new BaseRequestBean<InitTransferReqBean>();
        requestBean.setCommandOrder(new String[]{"INITWEALTHGOODSINFO"});
        requestBean.setCommandNum(requestBean.getCommandOrder().length);
        requestBean.setCommand(new InitTransferReqBean());
        InitTransferReqBean.InitTransferWealth initTransferWealth = ((InitTransferReqBean) requestBean.getCommand()).new InitTransferWealth();
        initTransferWealth.setGid(goodsId + "");
        ((InitTransferReqBean) requestBean.getCommand()).setINITWEALTHGOODSINFO(initTransferWealth);
        final String requestJson = new Gson().toJson(requestBean);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(WealthTransferActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(), requestJson, new HttpCallback() {
                    @Override
                    public void onSuccess(String content) {
                        // Marks the reply as init, so that a posted MSG_SUCCESS fills the form
                        // instead of opening the result screen.
                        requestType = 0;
                        Type type = new TypeToken<BaseResponseBean<InitTransferResBean>>() {
                        }.getType();
                        initResponse = (new Gson()).fromJson(content, type);
                        if (initResponse != null) {
                            // A positive server unix time updates the shared TimestampHolder.
                            if (initResponse.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(initResponse.getUnixTime());
                            }
                            // Only a result of 1 stores free_money, unit, sign and dr_rate. On
                            // other results these fields keep their previous values.
                            if (initResponse.getCommand().getINITTRANSFERWEALTH().getResult() == 1) {
                                if (!TextUtils.isEmpty(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getFree_money())) {
                                    freeMoney = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getFree_money());
                                }
                                currencyUnit = initResponse.getCommand().getINITTRANSFERWEALTH().getData().getUnit();
                                currencySign = initResponse.getCommand().getINITTRANSFERWEALTH().getData().getSign();
                                exchangeRate = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getDr_rate());
                            }
                            // The result value itself becomes the message code. Values other than
                            // 0, 1, 2 and the two loading codes fall to the default branch and
                            // change nothing.
                            handler.sendEmptyMessage(initResponse.getCommand().getINITTRANSFERWEALTH().getResult());
                            return;
                        }
                        handler.sendEmptyMessage(MSG_ERROR);
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        handler.sendEmptyMessage(MSG_ERROR);
                    }

                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(MSG_ERROR);
                    }
                });
            }
        });
    }

    /**
     * Builds and posts the transfer order. It can be called from onClick, from onPwdVerifiedSucc
     * after a password check, or from the card broadcast, and it reads fromBalance,
     * useFixedEvidence, transferAmount, fee and the currency fields set earlier.
     */
    private void submitTransfer() {
        if (TextUtils.isEmpty(moneyInput.getText().toString()) || TextUtils.isEmpty(goodsId + "")) {
            return;
        }
        loadingDialog.show();
        BaseRequestBean requestBean = new BaseRequestBean<TransferReqBean>();
        requestBean.setCommandOrder(new String[]{"TRANSFERWEALTHORDER"});
        requestBean.setCommandNum(requestBean.getCommandOrder().length);
        requestBean.setCommand(new TransferReqBean());

        TransferReqBean.TransferWealthOrder transferWealth = ((TransferReqBean) requestBean.getCommand()).new TransferWealthOrder();
        transferWealth.setGid(goodsId + "");
        transferWealth.setFee(fee + "");
        transferWealth.setMoney(moneyInput.getText().toString() + "");
        // This second setMoney sets the value sent, so the order carries transferAmount, not the
        // raw text typed in the input.
        transferWealth.setMoney(transferAmount + "");

        // Only the external-payment route sends currency and pay-way data. The pay way follows
        // CardManager's selected index: 1 sends UnionPay with the default card's customer id when
        // it has one, 4 sends Wallet, and any other index sends no pay way.
        if (!fromBalance) {
            transferWealth.setCurrency_symbols(currencySign);
            transferWealth.setRatecode(currencyUnit);
            transferWealth.setUnit(currencyUnit);
            int payType = CardManager.getInstance().getSelectedIndex();
            if (payType == 1) {
                transferWealth.setPayWay("UnionPay");
                CardBean card = CardManager.getInstance().getDefaultCard(this, userId + "");
                if (card != null && !StringUtils.isEmpty(card.getCustomerId())) {
                    transferWealth.setCustomerId(card.getCustomerId());
                }
            } else if (payType == 4) {
                transferWealth.setPayWay("Wallet");
            }
        }
        // Fixed evidence is loaded for this uid and is used only for amounts within freeMoney.
        // Otherwise the temporary evidence held by PasswordService is sent.
        if (useFixedEvidence) {
            transferWealth.setPayEvidence(PasswordService.loadFixedEvidence(this, userId + ""));
            transferWealth.setPayEvidenceType("fixed");
        } else {
            transferWealth.setPayEvidence(PasswordService.getTemporaryEvidence());
            transferWealth.setPayEvidenceType("temporary");
        }
        ((TransferReqBean) requestBean.getCommand()).setTRANSFERWEALTHORDER(transferWealth);
        final String requestJson = new Gson().toJson(requestBean);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(WealthTransferActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(), requestJson, new HttpCallback() {
                    @Override
                    public void onSuccess(String content) {
                        // Marks the reply as an order, so MSG_SUCCESS opens the result screen and
                        // MSG_ERROR can show its error code or message.
                        requestType = 1;
                        Type type = new TypeToken<BaseResponseBean<TransferResBean>>() {
                        }.getType();
                        transferResponse = (new Gson()).fromJson(content, type);
                        if (transferResponse != null) {
                            if (transferResponse.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(transferResponse.getUnixTime());
                            }
                            if (transferResponse.getCommand().getTRANSFERWEALTHORDER().getResult() == 1) {

                            }
                            handler.sendEmptyMessage(transferResponse.getCommand().getTRANSFERWEALTHORDER().getResult());
                            return;
                        }
                        handler.sendEmptyMessage(MSG_ERROR);
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        // Network failures of the order show the full-screen network error view
                        // rather than a toast.
                        handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                    }

                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                    }
                });
            }
        });
    }

    /**
     * Handles the child dialogs only when they return RESULT_OK. The REQUEST_PAY and 1413 cases
     * pass control back and forth until the user either adds a card or enters a password.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_WEALTH_PAY: {
                    // A non-empty password from the balance dialog is handed to PasswordManager
                    // with the progress dialog up. Its verified callback then calls
                    // submitTransfer.
                    String pwd = data.getStringExtra("");
                    if (!TextUtils.isEmpty(pwd)) {
                        handler.sendEmptyMessage(MSG_SHOW_LOADING);
                        PasswordManager.getInstance().setPassword(pwd, "pay", "temporary", 1);
                    }
                }
                break;
                // A result for request code 2 reloads the init settings from the server.
                case 2: {
                    requestInitInfo();
                }
                break;
                case REQUEST_PAY: {
                    if (data == null) {
                        return;
                    }
                    // The user asked to change the payment type, so the chooser opens with request
                    // code 1413 and the current default card.
                    boolean toSelectPayType = data.getBooleanExtra("to_select_pay_type", false);
                    if (toSelectPayType) {
                        SelectPaymentDialogActivity.startPayment(this, 1413, currencySign, currencyUnit, transferAmount, false, new int[]{11}, false, CardManager.getInstance().getDefaultCard(this, userId + ""), "temporary", true);
                    } else {
                        // When a card was added inside the pay dialog, no password step follows
                        // and the order is submitted at once.
                        CardBean selectCard = (CardBean) data.getSerializableExtra("newCardAdded");
                        if (selectCard != null) {
                            handler.sendEmptyMessage(MSG_SHOW_LOADING);
                            onPwdVerifiedSucc(null);
                            return;
                        } else {
                            String pwd = data.getStringExtra("");
                            if (!TextUtils.isEmpty(pwd)) {
                                handler.sendEmptyMessage(MSG_SHOW_LOADING);
                                PasswordManager.getInstance().setPassword(pwd, "pay", "temporary", 1);
                            }
                        }
                    }
                }

                break;
                // Stores the chosen pay type, which submitTransfer later maps to a pay way, and
                // reopens the pay dialog with that type.
                case 1413: {
                    int type = data.getIntExtra("paytype", 1);
                    CardManager.getInstance().setSelectedIndex(type);
                    PayDialogActivity.startPayDialogWithCard(this, REQUEST_PAY, currencySign, currencyUnit, transferAmount, type, CardManager.getInstance().getDefaultCard(this, userId + ""));
                }
            }
        }
    }

    /**
     * When a card arrives with the broadcast, it is stored, the selected index is set to 1 so
     * submitTransfer sends UnionPay, and the order is submitted without a password step.
     */
    private BroadcastReceiver cardAddedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.mirilia.card")) {
                CardBean card = (CardBean) intent.getSerializableExtra("card");
                if (card != null) {
                    selectedCard = card;
                    handler.sendEmptyMessage(MSG_SHOW_LOADING);
                    CardManager.getInstance().setSelectedIndex(1);
                    onPwdVerifiedSucc(null);
                }
            }
        }
    };

    /**
     * Runs all request outcomes on the main thread. loadingDialog is dismissed for every message,
     * including the show-loading one, while progressDialog is shown and hidden by code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case MSG_SHOW_LOADING: {
                    progressDialog.show();
                }
                break;
                // Prefers the order's own error text when its error code is 405, and otherwise
                // shows the code. When no order reply exists yet, such as after an init failure,
                // the lookup throws and the plain error text is shown.
                case MSG_ERROR: {
                    progressDialog.dismiss();
                    if (transferResponse != null && transferResponse.getCommand().getTRANSFERWEALTHORDER().getErrorCode() == 405) {
                        ToastUtils.showToast(WealthTransferActivity.this, transferResponse.getCommand().getTRANSFERWEALTHORDER().getMsg());
                    } else {
                        try {
                            ToastUtils.showToast(WealthTransferActivity.this, "ERROR CODE " + transferResponse.getCommand().getTRANSFERWEALTHORDER().getErrorCode());
                        } catch (Exception e) {
                            ToastUtils.showToast(WealthTransferActivity.this, "ERROR");
                        }
                    }
                }
                break;
                case MSG_NETWORK_ERROR: {
                    progressDialog.dismiss();
                    networkErrorView.setVisibility(View.VISIBLE);
                    break;
                }
                case MSG_HIDE_LOADING: {
                    progressDialog.dismiss();
                }
                break;
                // One code serves both requests. requestType, set in the callback before posting,
                // decides whether the form is filled or the result screen opens.
                case MSG_SUCCESS:
                    if (requestType == 0) {
                        double canTransferAmount = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getBalance());
                        double minAmount = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getPur_amount_min());
                        buyNameText.setText(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getName() + "");
                        unitText.setText(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getCurrency_unit() + "");
                        moneyInput.setEnabled(true);
                        // The input hint shows the symbol plus the minimum as a parsed double, so
                        // a minimum of "10" is shown as 10.0.
                        WealthTextUtils.setHintText(WealthTransferActivity.this, moneyInput, String.format(getString(R.string.str_wealth_transfer_min), initResponse.getCommand().getINITTRANSFERWEALTH().getData().getSymbols() + minAmount));

                        try {
                            tipsText.setText("" + WealthTextUtils.buildTemplateText(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getInput_tpl().getBefore_input()));
                        } catch (Exception e) {
                            tipsText.setText("");
                        }
                        // The agreement row appears only when the server sends a protocol, and
                        // onClick requires the checkbox only in that case.
                        if (initResponse.getCommand().getINITTRANSFERWEALTH().getData().getProtocol() != null) {
                            protocolText.setText(WealthTextUtils.buildTemplateText(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getProtocol()));
                            WealthTextUtils.setClickableLinks(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getProtocol(), WealthTransferActivity.this, protocolText);
                            agreeLayout.setVisibility(View.VISIBLE);
                        } else {
                            agreeLayout.setVisibility(View.GONE);
                        }
                        convertAllText.setText(String.format(getResources().getString(R.string.str_wealth_balance_convert_all), initResponse.getCommand().getINITTRANSFERWEALTH().getData().getSymbols() + canTransferAmount, getString(R.string.str_wealth_transfer_all)));
                        WealthTextUtils.setClickableSuffix(WealthTransferActivity.this, convertAllText, convertAllText.getText().toString(), getString(R.string.str_wealth_transfer_all), new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(getResources().getColor(R.color.c_txt_f02832));
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                // Copies the balance into the input only when one was sent. The
                                // cursor is moved to the end either way.
                                if (!TextUtils.isEmpty(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getBalance())) {
                                    Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getBalance());
                                    moneyInput.setText(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getBalance() + "");
                                }
                                moneyInput.setSelection(moneyInput.getText().toString().length());
                            }
                        });

                        // A risk warning blocks use until answered: continue closes the dialog,
                        // and cancel also closes the screen.
                        if (!TextUtils.isEmpty(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getRisk_warning())) {
                            final CommonDialog2 messageDialog = new CommonDialog2(WealthTransferActivity.this, "", initResponse.getCommand().getINITTRANSFERWEALTH().getData().getRisk_warning(), true, true);
                            messageDialog.show();
                            messageDialog.setOkButton(getString(R.string.str_wealth_ontinue_operation), R.color.c_txt_e94c50, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    messageDialog.dismiss();
                                }
                            });
                            messageDialog.setCancelButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    messageDialog.dismiss();
                                    finish();
                                }
                            });
                        }
                    } else if (requestType == 1) {
                        progressDialog.dismiss();
                        WealthTransferResultActivity.start(WealthTransferActivity.this, 0, transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getMoney(), transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getIncome_time(), transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getOrder_time(), transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getCountry());
                        finish();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * A PasswordManager error only hides the progress dialog, which leaves the form as it was.
     */
    @Override
    public void onError(String errorTip) {
        progressDialog.dismiss();
    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result) {
        progressDialog.dismiss();
        showPasswordErrorDialog(result.errorNum);
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result) {
        submitTransfer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wealth_ay_transfer_submit: {
                if (!NetworkUtils.isNetworkConnected(this)) {
                    return;
                }
                if (TextUtils.isEmpty(moneyInput.getText().toString())) {
                    return;
                }
                // Submit is refused without a balance, because the route choice below parses it.
                if (TextUtils.isEmpty(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getBalance())) {
                    return;
                }
                if (!agreeCheckBox.isChecked() && initResponse.getCommand().getINITTRANSFERWEALTH().getData().getProtocol() != null) {
                    ToastUtils.showToast(WealthTransferActivity.this, getString(R.string.str_wealth_click_agree));
                    return;
                }
                double money = Double.parseDouble(moneyInput.getText().toString());
                double canTransferAmount = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getBalance());
                double minAmount = Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getPur_amount_min());
                // Covered by balance, so the typed amount is sent as is, with no conversion.
                if (money <= canTransferAmount) {
                    fromBalance = true;
                    transferAmount = money;
                    if (money <= freeMoney) {
                        useFixedEvidence = true;
                        handler.sendEmptyMessage(MSG_SHOW_LOADING);
                        submitTransfer();
                    } else {
                        useFixedEvidence = false;
                        // Above the free limit, a password is required. The balance dialog returns
                        // it under REQUEST_WEALTH_PAY.
                        WealthPayDialogActivity.start8(this,"Transfer",initResponse.getCommand().getINITTRANSFERWEALTH().getData().getSymbols(),Double.parseDouble(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getBalance()),Double.parseDouble(moneyInput.getText().toString()), REQUEST_WEALTH_PAY);
                    }
                } else {
                    // Not covered by balance, so the amount is converted with exchangeRate and
                    // paid through PayDialogActivity or a stored card.
                    fromBalance = false;
                    if (money > 0) {
                        transferAmount = money * exchangeRate;
                    }
                    // A free-limit amount skips the password only when the user has a payment
                    // password and at least one card. Otherwise the pay dialog collects what is
                    // missing.
                    if (money <= freeMoney) {
                        if (!CardManager.getInstance().hasPassword()) {
                            PayDialogActivity.startPayDialogWithFlags(WealthTransferActivity.this, REQUEST_PAY, currencySign, currencyUnit, transferAmount, 11, null, false, true);
                        } else {
                            if (CardManager.getInstance().getCards() == null || CardManager.getInstance().getCards().size() <= 0) {
                                PayDialogActivity.startPayDialogWithFlags(WealthTransferActivity.this, REQUEST_PAY, currencySign, currencyUnit, transferAmount, 11, null, false, true);
                                return;
                            }
                            useFixedEvidence = true;
                            handler.sendEmptyMessage(MSG_SHOW_LOADING);
                            submitTransfer();
                        }
                    } else {
                        useFixedEvidence = false;
                        PayDialogActivity.startPayDialogWithFlags(WealthTransferActivity.this, REQUEST_PAY, currencySign, currencyUnit, transferAmount, 11, null, false, true);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        if (transferResponse != null) {
            if (transferResponse.getCommand().getTRANSFERWEALTHORDER().getResult() == 1) {
                setResult(Activity.RESULT_OK);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops the password listener and the card receiver registered in onCreate and
        // bindListeners, so no callbacks reach this finished screen.
        PasswordManager.getInstance().removeListener(this);
        super.onDestroy();
        unregisterReceiver(cardAddedReceiver);
    }

    /**
     * Returns false and shows the network error view when there is no connection. The init request
     * is skipped in that case.
     */
    private Boolean checkNetworkAvailable() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            networkErrorView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * Allows five attempts. For example, num 3 leaves 2, offering a retry that re-runs onClick's
     * routing, or a link to reset the password. At num 5 or more, remainNum is 0 or less and the
     * locked dialog shows close, which ends the screen.
     */
    private void showPasswordErrorDialog(int num) {
        int remainNum = 5 - num;
        if (remainNum > 0) {
            String message = String.format(getString(R.string.wrong_payment_password_1), remainNum);
            final ConfirmDialog2 errorDialog = new ConfirmDialog2(this, "", message, false, true);
            errorDialog.setCancelButton(getString(R.string.try_again), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    submitButton.performClick();
                }
            });
            errorDialog.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    Intent intent = new Intent(WealthTransferActivity.this, CreditCardForgetActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);
                }
            });
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
        } else if (remainNum <= 0) {
            String message = getString(R.string.wrong_payment_password_2);
            final ConfirmDialog2 errorDialog = new ConfirmDialog2(this, "", message, false, true);
            errorDialog.setCancelButton(getString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    finish();
                }
            });
            errorDialog.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    Intent intent = new Intent(WealthTransferActivity.this, CreditCardForgetActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(com.mirilia.activity.R.anim.push_left_in, com.mirilia.activity.R.anim.push_not_move);
                }
            });
            errorDialog.setDismissable(false, false);

        }
    }

}
