/*
 * Drives the purchase of one wealth product, from loading its terms to submitting the order and
 * opening the result screen. onCreate registers a card broadcast receiver and requests the
 * product's initial data. The handler renders that data and enables the amount field, whose
 * TextWatcher computes the fee and decides whether submit is enabled. onClick chooses between
 * paying from balance and paying another way, and whether a password is needed. The password
 * listener, onActivityResult and the card receiver all end in submitTransfer. The network
 * callbacks share initResponse, transferResponse and requestType with the handler and post message
 * codes to it.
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
import com.mirilia.activity.R;
import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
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
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.ActivityStack;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.activity.wealth.WealthPayDialogActivity;
import com.mirilia.views.activity.wealth.WealthSortActivity;
import com.mirilia.views.activity.wealth.result.WealthTransferResultActivity;
import com.mirilia.views.activity.wealth.widget.WealthTextUtils;
import com.mirilia.views.common.dialog.CommonDialog2;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog3;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.wealth.WealthProductWebActivity;
import com.mirilia.webservice.home.PasswordService;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * Page for buying a wealth product.
 */
public class WealthBuyActivity extends MangerActivity implements
        View.OnClickListener, PasswordManager.PasswordListener {
    /**
     * Handler message codes. The two network callbacks pass the server's result code straight to
     * sendEmptyMessage, so a result of 1 is handled as MSG_SUCCESS and a result of 0 as MSG_ERROR.
     */
    private static final int MSG_ERROR = 0;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_NETWORK_ERROR = 2;
    /**
     * Request code for the password verification dialog.
     */
    private static final int REQUEST_PAY = 4132;
    /**
     * Request code for the wealth payment dialog.
     */
    private static final int REQUEST_WEALTH_PAY_DIALOG = 1001;
    private static final int REQUEST_RESERVED = 1002;
    /**
     * Request code for the payment type selection dialog.
     */
    private static final int REQUEST_SELECT_PAY_TYPE = 1413;
    /**
     * Intent source, default constant 0.
     */
    private int intentSource;
    /**
     * Toolbar at the top.
     */
    private AppToolbar toolbar;
    /**
     * Progress dialog.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Loading dialog.
     */
    private LoadingDialog3 loadingDialog;
    /**
     * Network error layout.
     */
    private View networkErrorLayout;
    /**
     * Entity for initializing transfer interface.
     */
    private BaseResponseBean<InitTransferResBean> initResponse;
    /**
     * User identifier.
     */
    private int userId;
    /**
     * Interface entity for transfer.
     */
    private BaseResponseBean<TransferResBean> transferResponse;
    /**
     * Product logo.
     */
    private ImageView logoImage;
    /**
     * Product name.
     */
    private TextView nameText;
    /**
     * Product title.
     */
    private TextView messageText;
    /**
     * Unit identifier.
     */
    private TextView unitText;
    /**
     * Convert all.
     */
    private TextView convertAllText;
    /**
     * Input tips.
     */
    private TextView tipsText;
    /**
     * Submit button.
     */
    private Button submitButton;
    /**
     * Fee for the entered amount.
     */
    private double fee;
    /**
     * Amount to pay.
     */
    private double payAmount;
    /**
     * Transfer amount input.
     */
    private EditText moneyEdit;
    /**
     * Product gid.
     */
    private String productGid;
    /**
     * agree protocol layout.
     */
    private LinearLayout agreeLayout;
    /**
     * Agreement content.
     */
    private TextView protocolText;
    /**
     * Agree checkBox.
     */
    private CheckBox agreeCheckBox;
    /**
     * No network page image
     */
    private ImageView networkErrorIcon;
    /**
     * Card received from the card broadcast.
     */
    private CardBean selectedCard;


    /* Dialog dismissed */
    private final int MSG_DISMISS_DIALOG = 12312;
    /* Show dialog */
    private final int MSG_SHOW_DIALOG = 123123;

    /**
     * Request type, 0: init transfer, 1: submit transfer
     */
    private int requestType = 0;
    /**
     * Currency symbol.
     */
    private String currencySymbols = "";
    /**
     * Currency code.
     */
    private String currencyUnit = "";

    /**
     * Rate applied to the amount when not paying from balance.
     */
    private double rate = 1.00;

    /**
     * Available free money.
     */
    private double freeMoney = 0.00;

    /* Whether the fixed pay evidence is used */
    private boolean fixedEvidence = false;
    /* request submit use balance */
    private boolean useBalance = false;

    /**
     * Starts this activity for the given product.
     *
     * @param activity caller
     * @param gid      product gid
     */
    public static void start(Activity activity, String gid) {
        // Only the product gid is stored, so onCreate reads intentSource as 0. The
        // transfer-success switch in the handler has no case for 0, so after a successful purchase
        // it neither opens a result screen nor finishes this page.
        Intent intent = new Intent(activity, WealthBuyActivity.class);
        intent.putExtra("", gid);
        activity.startActivity(intent);
    }

    // Starts this activity for the given product with an intent source
    public static void start(Activity activity, int intentSourse, String gid) {
        // intentSource selects which case of the transfer-success switch runs. Cases 1 to 4 each
        // open the result screen with that source, finish this page, and may also close product or
        // sort pages behind it.
        Intent intent = new Intent(activity, WealthBuyActivity.class);
        intent.putExtra("", gid);
        intent.putExtra("intentSource", intentSourse);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read first because submitTransfer, the card lookups and the
        // fixed-evidence lookup all pass it as a string.
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        productGid = getIntent().getStringExtra("");
        intentSource = getIntent().getIntExtra("intentSource", 0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mirilia.card");
        // From API 33 a runtime receiver must declare whether it is exported, and
        // RECEIVER_NOT_EXPORTED keeps it to broadcasts from this app. Older versions instead
        // require senders to hold the app's inner broadcast permission. Either way the receiver is
        // registered here and unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cardReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cardReceiver, intentFilter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
        }
        // Views must exist before bindListeners attaches to them, and the network check may make
        // the error layout visible.
        initViews();
        bindListeners();
        // With no connection checkNetwork shows the error layout and the init request is skipped,
        // so the amount field stays disabled.
        if (checkNetwork()) {
            requestInitTransfer();
        }
    }

    /**
     * Initialize view components.
     */
    private void initViews() {
        // The layout has to be set before any findViewById call below.
        setContentView(R.layout.activity_wealth_buy);
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Loads the animated network-error image from the app's resources, caching the source data
        // on disk.
        Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_wealth_ay_buy);
        logoImage = (ImageView) findViewById(R.id.iv_wealth_buy_icon);
        nameText = (TextView) findViewById(R.id.tv_wealth_buy_name);
        messageText = (TextView) findViewById(R.id.tv_wealth_buy_msg);
        unitText = (TextView) findViewById(R.id.tv_wealth_ay_buy_unit);
        convertAllText = (TextView) findViewById(R.id.tv_wealth_ay_buy_convert_all);
        tipsText = (TextView) findViewById(R.id.tv_wealth_ay_buy_tips);
        submitButton = (Button) findViewById(R.id.btn_wealth_ay_buy_submit);
        moneyEdit = (EditText) findViewById(R.id.edit_wealth_ay_buy_money);
        progressDialog = new LoadingDialog2(this);
        agreeLayout = (LinearLayout) findViewById(R.id.layout_agree);
        protocolText = (TextView) findViewById(R.id.tv_wealth_ay_buy_in_agree);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_wealth_ay_buy_in_agree);
        networkErrorLayout = findViewById(R.id.layout_wealth_ay_buy_network_error);
        // Input stays disabled until the init request succeeds, because the TextWatcher
        // dereferences initResponse on every change. The MSG_SUCCESS handler enables it once that
        // response is in place.
        moneyEdit.setEnabled(false);
        loadingDialog = new LoadingDialog3(this);
    }

    /**
     * Bind and register listeners.
     */
    private void bindListeners() {
        protocolText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Submit starts disabled and is enabled only by the TextWatcher once a positive amount at
        // or above the product minimum is entered.
        submitButton.setEnabled(false);
        // Password verification results come back through onPwdVerifiedSucc, onPwdVerifiedFailed
        // and onError. The listener is removed again in onDestroy.
        PasswordManager.getInstance().addListener(this);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any setText made inside this method triggers afterTextChanged again with the new
                // text, so each correction below is validated on that later pass.
                String inputString = moneyEdit.getText().toString();
                if (!TextUtils.isEmpty(inputString)) {

                    // A leading dot becomes "0." with the cursor after it. For example, typing "."
                    // yields "0.", and the re-entered pass parses it as 0 and keeps submit
                    // disabled.
                    if (inputString.contains(".")
                            && inputString.indexOf(".") == 0) {
                        moneyEdit.setText("0.");
                        moneyEdit.setSelection(2);
                        submitButton.setEnabled(false);

                    } else {

                        // Keep at most two decimal places.
                        if (inputString.contains(".")
                                && inputString.indexOf(".") < inputString
                                .length() - 3) {
                            // Cuts the text two digits past the dot. For "12.345" the dot is at
                            // index 2 and 2 < 5 - 3, so the text becomes substring(0, 5) = "12.34"
                            // with the cursor at 5. The return stops this pass, which still holds
                            // the stale string, and the re-entered pass handles the trimmed text.
                            moneyEdit.setText(inputString.substring(0,
                                    (inputString.indexOf(".") + 3)));
                            moneyEdit.setSelection(inputString.indexOf(".") + 3);
                            return;
                        }

                        // An amount of zero or less, such as "0.", disables submit and leaves the
                        // tips and fee unchanged.
                        if (Double.parseDouble(inputString) <= 0) {
                            submitButton.setEnabled(false);
                        } else {

                            // The fee rate, cap and floor come as strings from the init data. They
                            // are parsed outside any try, so they must hold numbers.
                            double feeRate = Double.parseDouble(initResponse
                                    .getCommand().getINITTRANSFERWEALTH()
                                    .getData().getFee());
                            double fee_max = Double.parseDouble(initResponse
                                    .getCommand().getINITTRANSFERWEALTH()
                                    .getData().getFee_max());
                            double fee_min = Double.parseDouble(initResponse
                                    .getCommand().getINITTRANSFERWEALTH()
                                    .getData().getFee_min());
                            double jine = Double.parseDouble(inputString);
                            fee = 0.00;
                            // The result is kept in the field fee, which submitTransfer sends as a
                            // string. Resetting fee first does not affect the outcome, because the
                            // call overwrites it.
                            fee = WealthTextUtils.calculateClampedInterest(jine, feeRate, fee_max, fee_min);
                            try {
                                // Fills the "inputing" template with the fee formatted with a
                                // leading zero. A missing template or any failure in formatting
                                // leaves the tips empty instead of throwing.
                                tipsText.setText(WealthTextUtils.fillInputPlaceholder(
                                        initResponse.getCommand()
                                                .getINITTRANSFERWEALTH()
                                                .getData().getInput_tpl()
                                                .getInputing(),
                                        ""
                                                + DecimalUtils
                                                .formatWithLeadingZero(fee)));

                            } catch (Exception e) {
                                tipsText.setText("");
                            }
                            // Below the product minimum, submit is disabled and the convert-all
                            // line is replaced by a highlighted minimum-payment notice. For
                            // example, with a minimum of "100", an input of "50" is rejected and
                            // "150" is accepted. Accepting an amount restores the convert-all line
                            // through refreshConvertAll.
                            if (Double.parseDouble(inputString) < Double
                                    .parseDouble(initResponse
                                            .getCommand()
                                            .getINITTRANSFERWEALTH().getData()
                                            .getPur_amount_min())) {
                                submitButton.setEnabled(false);
                                convertAllText.setText(WealthTextUtils.highlightText(WealthBuyActivity.this, getResources()
                                        .getString(R.string.shanhui_minimumpayment)));

                            } else {
                                refreshConvertAll();
                                submitButton.setEnabled(true);
                            }
                        }
                    }
                } else {
                    try {

                        // Clearing the field shows the before-input template again and restores
                        // the convert-all line. Both steps sit in a try, so a missing template
                        // only blanks the tips, and submit is disabled either way.
                        tipsText.setText(WealthTextUtils.buildTemplateText(initResponse
                                .getCommand().getINITTRANSFERWEALTH()
                                .getData().getInput_tpl().getBefore_input()));
                        refreshConvertAll();

                    } catch (Exception e) {
                        tipsText.setText("");

                    }
                    submitButton.setEnabled(false);
                }
            }
        });
        // Only the back action is handled. The right and title clicks do nothing.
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
    }

    /**
     * Rebuilds the convert-all line from the format string, the symbols text followed by the raw
     * balance string, and the sell-all label. It is used when the minimum notice has replaced that
     * line.
     */
    private void refreshConvertAll() {
        convertAllText.setText(""
                + String.format(getResources().getString(
                R.string.str_wealth_balance_convert_all), initResponse
                .getCommand().getINITTRANSFERWEALTH().getData()
                .getSymbols()
                + initResponse.getCommand().getINITTRANSFERWEALTH()
                .getData().getBalance(), getString(R.string.str_wealth_sell_all)));
        // Makes the sell-all suffix clickable. Clicking it copies the balance into the amount
        // field, which runs the TextWatcher again and so recomputes the fee and the submit state.
        WealthTextUtils.setClickableSuffix(this, convertAllText, convertAllText.getText().toString(),
                getString(R.string.str_wealth_sell_all)
                , new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Keeps the default link styling, then sets the app's red color and
                        // removes the underline.
                        super.updateDrawState(ds);
                        // Modify the font color and style.
                        ds.setColor(getResources().getColor(
                                R.color.c_txt_f02832));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        moneyEdit.setText(initResponse.getCommand()
                                .getINITTRANSFERWEALTH().getData()
                                .getBalance());
                        // Moves the cursor after the inserted balance.
                        moneyEdit.setSelection(moneyEdit.getText()
                                .toString().length());

                    }
                });
    }

    /**
     * Request interface for initializing transfer product information.
     */
    private void requestInitTransfer() {
        // Concatenating with "" turns a null gid into the text "null", so this returns only when
        // the gid is an empty string.
        if (TextUtils.isEmpty(productGid + "")) {
            return;
        }
        // The progress dialog is dismissed by the handler for each of the success, error and
        // network-error messages.
        progressDialog.show();
        // The command list and its length go into the envelope, and the command object carries a
        // field of the same name.
        String[] commands = new String[]{"INITWEALTHGOODSINFO"};
        BaseRequestBean<InitTransferReqBean> body = new BaseRequestBean<>();
        body.setCommandOrder(commands);
        body.setCommandNum(commands.length);
        body.setCommand(new InitTransferReqBean());
        // InitTransferWealth is an inner class, so it is created through an existing
        // InitTransferReqBean instance.
        InitTransferReqBean.InitTransferWealth initTransferWealth = body
                .getCommand().new InitTransferWealth();
        initTransferWealth.setGid(productGid + "");
        body.getCommand().setINITWEALTHGOODSINFO(initTransferWealth);
        // The body is serialized on the calling thread, and only the HTTP post runs on the
        // ThreadUtils executor.
        String jsonRequest = new Gson().toJson(body);

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {

                // The callback does no view work. It stores fields and posts message codes to the
                // handler, which belongs to the main thread because it is built when the activity
                // is created.
                HttpClient2.post(WealthBuyActivity.this, DomainCache.getActiveDomain().getServerUrl().toString(), jsonRequest, new HttpCallback() {

                    @Override
                    public void onSuccess(String resData) {
                        // Tells the MSG_SUCCESS branch to render product data instead of a
                        // completed order.
                        requestType = 0;

                        Type type = new TypeToken<BaseResponseBean<InitTransferResBean>>() {
                        }.getType();
                        // Gson returns null for an empty body, which is reported as MSG_ERROR
                        // below.
                        initResponse = new Gson().fromJson(resData, type);
                        if (initResponse != null) {
                            if (initResponse.getUnixTime() > 0) {
                                // A positive server time is kept in TimestampHolder. A zero or
                                // negative value leaves the stored time alone.
                                TimestampHolder.setTimestamp(initResponse
                                        .getUnixTime());
                            }
                            // Caches what the payment flow needs only when the result is 1. Free
                            // money stays 0.00 when its string is empty. The currency unit, the
                            // sign (kept as currencySymbols) and dr_rate (kept as rate, which the
                            // non-balance path multiplies by) are copied from the response.
                            if (initResponse.getCommand()
                                    .getINITTRANSFERWEALTH().getResult() == 1) {
                                if (!TextUtils.isEmpty(initResponse
                                        .getCommand()
                                        .getINITTRANSFERWEALTH().getData()
                                        .getFree_money())) {
                                    freeMoney = Double.parseDouble(initResponse
                                            .getCommand()
                                            .getINITTRANSFERWEALTH()
                                            .getData().getFree_money());
                                }
                                currencyUnit = initResponse.getCommand()
                                        .getINITTRANSFERWEALTH().getData()
                                        .getUnit();
                                currencySymbols = initResponse.getCommand()
                                        .getINITTRANSFERWEALTH().getData()
                                        .getSign();
                                rate = Double.parseDouble(initResponse
                                        .getCommand()
                                        .getINITTRANSFERWEALTH().getData()
                                        .getDr_rate());
                            }
                            // The result code becomes the message code, so any result other than 1
                            // is handled as whichever message matches that number, if any.
                            handler.sendEmptyMessage(initResponse.getCommand()
                                    .getINITTRANSFERWEALTH().getResult());
                        } else {
                            handler.sendEmptyMessage(MSG_ERROR);
                        }
                    }

                    @Override
                    public void onStart2() {
                        // Both callback methods post MSG_NETWORK_ERROR, which dismisses both
                        // dialogs and shows the network-error layout.
                        handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                    }

                    @Override
                    public void onFailure2(Request call, IOException e) {
                        handler.sendEmptyMessage(MSG_NETWORK_ERROR);

                    }
                });
            }
        });

    }

    /**
     * Request for buying products.
     */
    private void submitTransfer() {

        // Returns without a request when the amount is empty or the gid concatenates to an empty
        // string. In that case nothing dismisses a loading dialog shown earlier by the caller.
        if (TextUtils.isEmpty(moneyEdit.getText().toString())
                || TextUtils.isEmpty(productGid + "")) {
            return;
        }

        BaseRequestBean<TransferReqBean> body = new BaseRequestBean<>();
        body.setCommandOrder(new String[]{"TRANSFERWEALTHORDER"});
        body.setCommandNum(body.getCommandOrder().length);
        body.setCommand(new TransferReqBean());
        // The order carries the fee from the TextWatcher and the payAmount chosen in onClick.
        // Double-to-string conversion gives text such as "100.0" for 100 and "12.5" for 12.5.
        TransferReqBean.TransferWealthOrder transfer = body.getCommand().new TransferWealthOrder();
        transfer.setGid(productGid + "");
        transfer.setFee(fee + "");
        transfer.setMoney(payAmount + "");
        // Pay way and currency fields are sent only when the balance is not used. Index 1 sends
        // UnionPay plus the default card's customer id when that id is non-empty. Index 4 sends
        // Wallet. Any other index sends no pay way.
        if (!useBalance) {
            int payType = CardManager.getInstance().getSelectedIndex();
            if (payType == 1) {
                transfer.setPayWay("UnionPay");
                CardBean currentCard = CardManager.getInstance().getDefaultCard(this, userId + "");
                if (currentCard != null && !StringUtils.isEmpty((CharSequence) currentCard.getCustomerId())) transfer.setCustomerId(currentCard.getCustomerId());
            } else if (payType == 4) {
                transfer.setPayWay("Wallet");
            }
            transfer.setCurrency_symbols(this.currencySymbols);
            transfer.setRatecode(this.currencyUnit);
            transfer.setUnit(this.currencyUnit);
        }
        // onClick sets fixedEvidence when the amount is within free money. In that case the stored
        // fixed evidence for this user is sent. Otherwise the temporary evidence obtained from the
        // latest password verification is used.
        if (fixedEvidence) {
            transfer.setPayEvidence(PasswordService.loadFixedEvidence(this, userId + ""));
            transfer.setPayEvidenceType("fixed");
        } else {
            transfer.setPayEvidence(PasswordService.getTemporaryEvidence());
            transfer.setPayEvidenceType("temporary");
        }
        body.getCommand().setTRANSFERWEALTHORDER(transfer);
        String jsonRequest = new Gson().toJson(body);
        // The request runs on the executor, and its callback only stores fields and posts
        // messages, as in the init request.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(WealthBuyActivity.this, DomainCache.getActiveDomain().getServerUrl().toString(), jsonRequest, new HttpCallback() {

                    @Override
                    public void onSuccess(String resData) {
                        // Tells the MSG_SUCCESS branch to treat the response as a completed order
                        // and leave the page.
                        requestType = 1;

                        Type type = new TypeToken<BaseResponseBean<TransferResBean>>() {
                        }.getType();
                        transferResponse = new Gson().fromJson(resData,
                                type);
                        if (transferResponse != null) {
                            if (transferResponse.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(transferResponse
                                        .getUnixTime());
                            }
                            if (transferResponse.getCommand()
                                    .getTRANSFERWEALTHORDER().getResult() == 1) {

                            }
                            // As in the init request, the order's result code is sent directly as
                            // the handler message code.
                            handler.sendEmptyMessage(transferResponse
                                    .getCommand()
                                    .getTRANSFERWEALTHORDER().getResult());

                        } else {
                            handler.sendEmptyMessage(MSG_ERROR);
                        }
                    }

                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                    }

                    @Override
                    public void onFailure2(Request call, IOException e) {
                        handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                    }
                });
            }
        });

    }

    /**
     * Handles clicks.
     */
    @Override
    public void onClick(View v) {
        // Submit is the only view handled here. The protocol text is registered with this listener
        // too, but it has no case.
        switch (v.getId()) {
            case R.id.btn_wealth_ay_buy_submit:
                // Each guard returns without any feedback. The guards cover no network, an empty
                // amount and an empty balance.
                if (!NetworkUtils.isNetworkConnected(this)) {
                    return;
                }

                if (TextUtils.isEmpty(moneyEdit.getText().toString())) {
                    return;
                }
                if (TextUtils.isEmpty(initResponse.getCommand()
                        .getINITTRANSFERWEALTH().getData().getBalance())) {
                    return;
                }
                // The agreement has to be ticked only when the product has a protocol, which is
                // the same condition that makes agreeLayout visible.
                if (!agreeCheckBox.isChecked() && initResponse.getCommand()
                        .getINITTRANSFERWEALTH().getData().getProtocol()
                        != null) {
                    ToastUtils.showToast(this, getString(R.string.str_wealth_click_agree));
                    return;
                }
                double moneyInput = Double.parseDouble(moneyEdit.getText()
                        .toString());
                double amount = Double.parseDouble(initResponse.getCommand()
                        .getINITTRANSFERWEALTH().getData().getBalance());
                // Minimum payment amount
                double pur_amount_min = Double.parseDouble(initResponse
                        .getCommand().getINITTRANSFERWEALTH().getData()
                        .getPur_amount_min());
                // Chooses the funding source by comparing the input with the balance. With a
                // balance of 500, an input of 200 is paid from balance at face value. An input of
                // 600 takes the other branch, where payAmount is 600 multiplied by rate through
                // DecimalUtils.multiply3 with a scale argument of 2.
                if (moneyInput <= amount) {
                    // Pay from balance.
                    useBalance = true;
                    payAmount = moneyInput;
                    // Replaces the server's unit code with the unit label shown on the page, which
                    // the handler filled from currency_unit.
                    currencyUnit = unitText.getText().toString();
                    // Amounts up to freeMoney are submitted at once with the fixed evidence and no
                    // password. Larger amounts open the wealth pay dialog, whose password returns
                    // under REQUEST_WEALTH_PAY_DIALOG.
                    if (payAmount <= freeMoney) {
                        fixedEvidence = true;
                        // Show loading dialog.
                        handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                        // Perform the transaction directly without password.
                        submitTransfer();
                    } else {
                        fixedEvidence = false;
                        // Ask for the payment password.
                        WealthPayDialogActivity.start8(this, "Transfer", initResponse
                                        .getCommand().getINITTRANSFERWEALTH().getData().getSymbols()
                                , Double.parseDouble(initResponse
                                        .getCommand().getINITTRANSFERWEALTH().getData().getBalance()),
                                Double.parseDouble(moneyEdit.getText().toString()), REQUEST_WEALTH_PAY_DIALOG);
                    }
                } else {
                    // A card may be used.
                    // Do not use balance
                    useBalance = false;
                    if (moneyInput > 0) {
                        payAmount = DecimalUtils.multiply3(moneyInput,
                                rate, 2);
                    }
                    // The free-money check compares the input amount, not the rate-adjusted
                    // payAmount. It skips the password only when the user has a payment password
                    // and at least one card. Every other case opens the pay dialog, whose outcome
                    // returns under REQUEST_PAY.
                    if (moneyInput <= freeMoney) {
                        CardManager cardManager = CardManager.getInstance();
                        if (cardManager.hasPassword()) {
                            if (CardManager.getInstance().getCards() != null && CardManager.getInstance().getCards().size() > 0) {
                                fixedEvidence = true;
                                // Show loading dialog.
                                handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                                // Perform a transaction
                                submitTransfer();
                                return;
                            } else {
                                PayDialogActivity.startPayDialogWithFlags(this, REQUEST_PAY, currencySymbols, currencyUnit, payAmount, 11, null, false, true);
                            }
                        } else {
                            PayDialogActivity.startPayDialogWithFlags(this, REQUEST_PAY, currencySymbols, currencyUnit, payAmount, 11, null, false, true);
                        }
                    } else {
                        fixedEvidence = false;
                        PayDialogActivity.startPayDialogWithFlags(this, REQUEST_PAY, currencySymbols, currencyUnit, payAmount, 11, null, false, true);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed dialogs change nothing, and the loading dialog stays hidden.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 2 reloads the product data from scratch.
            case 2:
                requestInitTransfer();
                break;
            case REQUEST_PAY:
                // If there is a return with data
                if (data != null) {
                    // The pay dialog can return three outcomes, checked in this order: a request
                    // to switch payment type, a newly added card, or a password.
                    boolean toSelectPayTypeDialog = data.getBooleanExtra(
                            "to_select_pay_type", false);
                    if (toSelectPayTypeDialog) {
                        // Opens the payment type chooser with the current amount and default card.
                        // Its choice returns under REQUEST_SELECT_PAY_TYPE.
                        SelectPaymentDialogActivity.startPayment(this, REQUEST_SELECT_PAY_TYPE,
                                currencySymbols,
                                currencyUnit,
                                payAmount,
                                false,
                                new int[]{11},
                                false,
                                CardManager.getInstance().getDefaultCard(this, userId + ""),
                                "temporary", true);
                        return;
                    }
                    CardBean newAddedCard = (CardBean) data.getSerializableExtra("newCardAdded");
                    // A newly added card goes straight to submission through onPwdVerifiedSucc,
                    // without a password check.
                    if (newAddedCard != null) {
                        handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                        onPwdVerifiedSucc(null);
                        return;
                    }
                    String newPassword = data.getStringExtra("");
                    if (!TextUtils.isEmpty(newPassword)) {
                        handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                        // Use the obtained password
                        PasswordManager.getInstance().setPassword(newPassword, "pay", "temporary", 1);
                    }

                }
                break;
            case REQUEST_WEALTH_PAY_DIALOG:
                // The wealth pay dialog returns only a password, which is verified in the same way
                // as in the REQUEST_PAY case.
                String newPassword = data.getStringExtra("");
                if (!TextUtils.isEmpty(newPassword)) {
                    handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                    // Use the obtained password
                    PasswordManager.getInstance().setPassword(newPassword, "pay", "temporary", 1);
                }
                break;
            case REQUEST_SELECT_PAY_TYPE:
                // The chosen type defaults to 1 and is stored in CardManager, where submitTransfer
                // reads it to pick the pay way. The pay dialog then opens again with that type and
                // the default card.
                int payType = data.getIntExtra("paytype", 1);
                CardManager.getInstance().setSelectedIndex(payType);
                String currency = currencySymbols;
                PayDialogActivity.startPayDialogWithCard(this, REQUEST_PAY, currency, currencyUnit, payAmount, payType, CardManager.getInstance().getDefaultCard(this, userId + ""));
                break;
        }


    }

    /**
     * Handles request results and dialog messages.
     */
    private Handler handler = new Handler() {
        // Runs on the main thread, so all view changes caused by the network callbacks and
        // password results happen here.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Network errors show the full-page error layout. The page offers no retry from
                // here.
                case MSG_NETWORK_ERROR:
                    progressDialog.dismiss();
                    loadingDialog.dismiss();
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_ERROR:
                    progressDialog.dismiss();
                    loadingDialog.dismiss();
                    try {
                        // The error message always comes from the last transfer response. Error
                        // code 405 shows the server's message, and any other code is shown as a
                        // number. If that response or any part of it is missing, the catch shows a
                        // generic "ERROR" toast.
                        int errorCode = transferResponse.getCommand().getTRANSFERWEALTHORDER().getErrorCode();
                        if (errorCode == 405) {
                            ToastUtils.showToast(WealthBuyActivity.this, transferResponse.getCommand().getTRANSFERWEALTHORDER().getMsg());
                        } else {
                            ToastUtils.showToast(WealthBuyActivity.this, "ERROR CODE " + transferResponse.getCommand().getTRANSFERWEALTHORDER().getErrorCode());
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast(WealthBuyActivity.this, "ERROR");
                    }


                    break;
                case MSG_SUCCESS:
                    progressDialog.dismiss();
                    // Dismiss dialog.
                    handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
                    if (requestType == 0) {
                        // Initialize Transfer
                        double amount = Double.parseDouble(initResponse.getCommand()
                                .getINITTRANSFERWEALTH().getData().getBalance());
                        // Minimum payment amount
                        double pur_amount_min = Double.parseDouble(initResponse
                                .getCommand().getINITTRANSFERWEALTH().getData()
                                .getPur_amount_min());
                        // The logo is shown only when a URL is present. The name and title are
                        // hidden when empty.
                        if (!TextUtils.isEmpty(initResponse.getCommand()
                                .getINITTRANSFERWEALTH().getData().getLogo())) {
                            ImageDisplayUtils.display(
                                    initResponse.getCommand()
                                            .getINITTRANSFERWEALTH().getData()
                                            .getLogo(), logoImage);
                            logoImage.setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(initResponse.getCommand()
                                .getINITTRANSFERWEALTH().getData().getName())) {
                            nameText.setText(""
                                    + initResponse.getCommand()
                                    .getINITTRANSFERWEALTH().getData()
                                    .getName());
                            nameText.setVisibility(View.VISIBLE);
                        } else {
                            nameText.setText("");
                            nameText.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(initResponse.getCommand()
                                .getINITTRANSFERWEALTH().getData().getTitle())) {
                            messageText.setText(""
                                    + initResponse.getCommand()
                                    .getINITTRANSFERWEALTH().getData()
                                    .getTitle());
                            messageText.setVisibility(View.VISIBLE);
                        } else {
                            messageText.setText("");
                            messageText.setVisibility(View.GONE);
                        }

                        // This label is later copied into currencyUnit when the user pays from
                        // balance.
                        unitText.setText(""
                                + initResponse.getCommand()
                                .getINITTRANSFERWEALTH().getData().getCurrency_unit());

                        try {
                            tipsText.setText(""
                                    + WealthTextUtils.buildTemplateText(initResponse
                                    .getCommand()
                                    .getINITTRANSFERWEALTH().getData()
                                    .getInput_tpl().getBefore_input()));
                        } catch (Exception e) {
                            tipsText.setText("");
                        }
                        // Agree protocol.
                        if (initResponse.getCommand().getINITTRANSFERWEALTH().getData().getProtocol() != null) {
                            protocolText.setText(WealthTextUtils.buildTemplateText(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getProtocol()));
                            WealthTextUtils.setClickableLinks(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getProtocol(), WealthBuyActivity.this, protocolText);
                            agreeLayout.setVisibility(View.VISIBLE);
                        } else {
                            agreeLayout.setVisibility(View.GONE);
                        }
                        // Enabling input here ensures the TextWatcher runs only after initResponse
                        // holds valid data.
                        moneyEdit.setEnabled(true);
                        // The hint appends the parsed minimum as a double, so "100" appears as
                        // "100.0".
                        WealthTextUtils.setHintText(WealthBuyActivity.this, moneyEdit,
                                String.format(getString(R.string.str_wealth_buy_min),
                                        initResponse.getCommand()
                                                .getINITTRANSFERWEALTH().getData()
                                                .getSymbols() + pur_amount_min));
                        // Here the balance is appended as the parsed double, while
                        // refreshConvertAll appends the raw string, so the line can read "100.0"
                        // here and "100" after a refresh.
                        convertAllText.setText(""
                                + String.format(
                                getResources()
                                        .getString(
                                                R.string.str_wealth_balance_convert_all),
                                initResponse.getCommand()
                                        .getINITTRANSFERWEALTH().getData()
                                        .getSymbols()
                                        + amount
                                , getString(R.string.str_wealth_sell_all)
                        ));
                        WealthTextUtils.setClickableSuffix(WealthBuyActivity.this, convertAllText, convertAllText.getText().toString(),
                                getString(R.string.str_wealth_sell_all)
                                , new ClickableSpan() {

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        // Modify the font color and style.
                                        ds.setColor(getResources().getColor(
                                                R.color.c_txt_f02832));
                                        ds.setUnderlineText(false);
                                    }

                                    @Override
                                    public void onClick(View widget) {
                                        // With an empty balance the field is left as it is, and
                                        // the cursor is still moved to the end.
                                        if (TextUtils.isEmpty(initResponse.getCommand().getINITTRANSFERWEALTH().getData().getBalance())) {
                                        } else {
                                            double jine = Double.parseDouble(initResponse.getCommand()
                                                    .getINITTRANSFERWEALTH().getData()
                                                    .getBalance());
                                            moneyEdit.setText(""
                                                    + initResponse.getCommand()
                                                    .getINITTRANSFERWEALTH().getData()
                                                    .getBalance());
                                        }
                                        moneyEdit.setSelection(moneyEdit.getText()
                                                .toString().length());
                                    }
                                });
                        // Risk Reminder
                        if (!TextUtils.isEmpty(initResponse
                                .getCommand()
                                .getINITTRANSFERWEALTH().getData()
                                .getRisk_warning())) {
                            // Shows the product's risk warning when there is one. Continuing only
                            // closes the dialog, while the cancel button closes the dialog and
                            // finishes the purchase page.
                            final CommonDialog2 cdl = new CommonDialog2(WealthBuyActivity.this, "", initResponse
                                    .getCommand()
                                    .getINITTRANSFERWEALTH().getData()
                                    .getRisk_warning(), true, true);
                            cdl.show();
                            cdl.setOkButton(
                                    getString(R.string.str_wealth_ontinue_operation),
                                    R.color.c_txt_e94c50,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            cdl.dismiss();

                                        }
                                    });
                            cdl.setCancelButton(
                                    "",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            cdl.dismiss();
                                            finish();

                                        }
                                    });
                        }

                    } else if (requestType == 1) {// Complete transaction
                        // A completed order routes by intentSource. Sources 1, 3 and 4 close the
                        // product web page, 4 also closes the sort page, and 2 opens the result
                        // screen without the gid. Each route passes the order's money and times
                        // and finishes this page.
                        loadingDialog.dismiss();
                        switch (intentSource) {
                            case 1:
                                ActivityStack.getInstance().finishActivity(WealthProductWebActivity.class);
                                WealthTransferResultActivity.start(WealthBuyActivity.this, 1,
                                        productGid,
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getMoney(),
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getIncome_time(),
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getOrder_time(),
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getCountry());
                                WealthBuyActivity.this.finish();
                                break;
                            case 2:
                                WealthTransferResultActivity.start(WealthBuyActivity.this, 2,
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getMoney(),
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getIncome_time(),
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getOrder_time(),
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getCountry());
                                WealthBuyActivity.this.finish();
                                break;
                            case 3:
                                ActivityStack.getInstance().finishActivity(WealthProductWebActivity.class);
                                WealthTransferResultActivity.start(WealthBuyActivity.this, 3,
                                        productGid,
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getMoney(),
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getIncome_time(),
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getOrder_time(),
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getCountry());
                                WealthBuyActivity.this.finish();
                                break;
                            case 4:
                                ActivityStack.getInstance().finishActivity(WealthProductWebActivity.class);
                                ActivityStack.getInstance().finishActivity(WealthSortActivity.class);
                                WealthTransferResultActivity.start(WealthBuyActivity.this, 4,
                                        productGid,
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getMoney(),
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getIncome_time(),
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getOrder_time(),
                                        transferResponse.getCommand().getTRANSFERWEALTHORDER().getData().getCountry());
                                WealthBuyActivity.this.finish();
                                break;
                        }
                    }
                    break;
                // Used by the password callbacks and the success branch, which close the loading
                // dialog through this message.
                case MSG_DISMISS_DIALOG:
                    loadingDialog.dismiss();
                    break;
                // Posted by every path that is about to submit, so the loading dialog is visible
                // while the order request runs.
                case MSG_SHOW_DIALOG:
                    loadingDialog.show();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    // handle password.
    @Override
    public void onError(String msg) {
        // Password errors close the loading dialog and leave the page ready for another submit.
        loadingDialog.dismiss();
        handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result) {
        // Closes the loading dialog and shows the remaining-attempts dialog based on the
        // verifier's error count.
        handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
        loadingDialog.dismiss();
        showWrongPasswordDialog(result.errorNum);
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result) {
        // Reached with a null result from the new-card and card-broadcast paths. That is allowed
        // because the result is not read before submitting.
        submitTransfer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receiver for a newly selected card.
     */
    private BroadcastReceiver cardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A card broadcast selects index 1 and submits right away. The card index only affects
            // the order when onClick last chose the non-balance path, and the received card is
            // kept in selectedCard.
            if (intent.getAction().equals("com.mirilia.card")) {
                CardBean card = (CardBean) intent
                        .getSerializableExtra("card");
                if (card != null) {
                    selectedCard = card;
                    // Show loading dialog.
                    handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                    // Pay with the card.
                    CardManager.getInstance().setSelectedIndex(1);
                    // Use card to complete the transaction.
                    onPwdVerifiedSucc(null);
                }
            }
        }
    };

    /**
     * Lifecycle method: onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate and bindListeners, so the receiver and
        // password listener do not outlive the page.
        unregisterReceiver(cardReceiver);
        PasswordManager.getInstance().removeListener(this);
    }

    /**
     * Checks for network
     *
     * @return whether the network is connected
     */
    private Boolean checkNetwork() {
        // Shows the network-error layout when offline. onCreate then skips the init request.
        if (!NetworkUtils.isNetworkConnected(this)) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * Displays password error.
     *
     * @param errorCount number of times the password was incorrect continuously
     */
    private void showWrongPasswordDialog(int errorCount) {
        // Five wrong entries are allowed. For example, 3 errors give 2 remaining and a dialog
        // offering retry or password reset, while 5 or more errors give a dialog offering close or
        // reset.
        int remain = 5 - errorCount;
        if (remain > 0) {
            String message = String.format(getString(R.string.wrong_payment_password_1), remain);
            final ConfirmDialog2 dialog = new ConfirmDialog2(this, "", message, false, true);
            dialog.setCancelButton(getString(R.string.try_again), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Re-verify.
                    submitButton.performClick();
                }
            });
            dialog.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Both dialogs open the password-reset screen with the same origin flag and an
                    // empty extras bundle.
                    Intent intent = new Intent(WealthBuyActivity.this, CreditCardForgetActivity.class);
                    Bundle b = new Bundle();
                    intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent.putExtras(b);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
            });
            // The dialog can only be left through its two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            String message = getString(R.string.wrong_payment_password_2);
            final ConfirmDialog2 dialog = new ConfirmDialog2(this, "", message, false, true);
            dialog.setCancelButton(getString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // With no attempts left, closing the dialog also finishes the purchase page.
                    finish();
                }
            });
            dialog.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(WealthBuyActivity.this, CreditCardForgetActivity.class);
                    Bundle b = new Bundle();
                    intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent.putExtras(b);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
            });
            dialog.setDismissable(false, false);
        }
    }

}
