/*
 * Lets the user withdraw part of a wallet balance to a debit card. The wallet comes in as a
 * serializable extra, and onCreate asks WalletWebService for the cards of its country; onSuccesful
 * keeps the first card in debit. As the amount is typed, the text watcher trims it to two
 * decimals, flags amounts above the balance and shows the fee from calculatePoundage, which also
 * stores that fee in the poundage field. The withdraw button either sends the request at once or,
 * when a fee is shown, goes through confirmWithdraw, which may offer a smaller amount so that
 * amount plus fee fits the balance. Request codes route each web-service callback, and a
 * successful withdrawal is returned as the activity result.
 */
package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.gold.BalanceBean;
import com.mirilia.model.pay.Debit;
import com.mirilia.model.pay.WalletBean;
import com.mirilia.utils.KeyboardUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.ReceiveMoneyBankCardActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog5;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.views.web.gold.EditBankCardWebActivity;
import com.mirilia.webservice.shop.WalletWebService;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class WithdrawActivity extends MangerActivity implements RequestCallback {

    private WalletWebService walletService;
    /**
     * Request codes given to WalletWebService and handed back in every RequestCallback method, so
     * one activity can tell the withdrawal reply from the card-list reply.
     */
    private final int requestWithdraw = 111; // 提现
    private final int requestDebitCards = 222; // 获取银行卡

    private TextView cardNumberView, currencyView, balanceNotEnoughView, poundageView, totalView, walletDateView, getAllView;//借记卡号 提示 货币 手续费
    private Button withdrawButton;
    private AppToolbar toolbar;
    private EditText amountInput;
    private RelativeLayout progressLayout;
    private ImageView progressImage;
    private AnimationDrawable loadingAnimation;
    private LoadingDialog5 loadingDialog;
    /**
     * Read from the "Wallet" extra in onCreate; the balance, country, currency, fee rate and fee
     * bounds used everywhere below all come from it.
     */
    private WalletBean wallet;
    /**
     * Card the withdrawal is sent to; set only to the first entry of the card list in onSuccesful,
     * and the withdraw button refuses to submit while it is null.
     */
    private Debit debit;
    /**
     * Last fee from calculatePoundage, read by confirmWithdraw and sent with the request; the
     * withdraw button sets it to 0 when no fee is shown.
     */
    private double poundage = 0;

    /**
     * Codes for screens started for a result; onActivityResult reloads the cards after a bind, and
     * after a selection whose list no longer holds the current card.
     */
    private static final int REQUEST_BIND_CARD = 5485;
    private static final int REQUEST_SELECT_CARD = 5648;

    /**
     * Opens the screen for a result, with the wallet under the "Wallet" key that onCreate reads
     * back; the caller gets its own requestCode back when this screen finishes.
     */
    public static void start(Activity activity, int requestCode, WalletBean wallet) {
        Intent intent = new Intent(activity, WithdrawActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Wallet", wallet);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    /**
     * Same as the overload above, but first builds a WalletBean from the balance data.
     */
    public static void start(Activity activity, int requestCode, BalanceBean balanceBean) {
        Intent intent = new Intent(activity, WithdrawActivity.class);
        Bundle bundle = new Bundle();
        WalletBean wallet = new WalletBean();
        // Only the fields this screen reads are copied: balance, country, currency symbol and
        // unit, fee bounds and rate, and receipt code. No date is copied.
        wallet.setBalance(Double.valueOf((balanceBean.getMoney())));
        wallet.setCountry(balanceBean.getCountry());
        wallet.setCurrency(balanceBean.getCurrency_symbols());
        wallet.setCurrenctUnit(balanceBean.getCurrency_unit());
        wallet.setDeposit_poundage_max(balanceBean.getDeposit_poundage_max());
        wallet.setDeposit_poundage_min(balanceBean.getDeposit_poundage_min());
        wallet.setDeposit_poundage_percentage(balanceBean.getDeposit_poundage_percentage());
        wallet.setReceiptcode(balanceBean.getReceiptcode());
        bundle.putSerializable("Wallet", wallet);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: wallet must be read before initViews fills the currency and balance from
        // it, and walletService must exist before loadDebitCards calls it.
        setContentView(R.layout.activity_balance_withdrawal);

        wallet = (WalletBean) getIntent().getSerializableExtra("Wallet");
        initViews();
        bindListeners();
        walletService = new WalletWebService(this);
        loadDebitCards();
    }

    /**
     * Asks for the cards of the wallet's country; the reply arrives in onSuccesful under
     * requestDebitCards. Also run again after a card is bound, or when the selected card is gone.
     */
    private void loadDebitCards() {

        if (NetworkUtils.isNetworkConnected(this) && wallet != null) {
            currencyView.setText(wallet.getCurrency());
            walletService.getCardsByCountry(requestDebitCards, wallet.getCountry());
        } else {
            // With no network or no wallet, nothing is requested and the loading dialog shows the
            // network error instead.
            loadingDialog.showError(R.string.str_common_network_fail);
        }

    }

    private void initViews() {
        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_balance_withdrawal);
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });

        loadingDialog = new LoadingDialog5(this);
        cardNumberView = (TextView) findViewById(R.id.tv_cardnum);
        // The card row stays disabled until the card list returns a card; onSuccesful enables it.
        cardNumberView.setEnabled(false);
        currencyView = (TextView) findViewById(R.id.tv_currency);
        amountInput = (EditText) findViewById(R.id.edt_balance);
        amountInput.requestFocus();
        balanceNotEnoughView = (TextView) findViewById(R.id.tv_balance_not_enough);
        balanceNotEnoughView.setVisibility(View.GONE);
        poundageView = (TextView) findViewById(R.id.tv_withdrawal_poundage);
        poundageView.setVisibility(View.GONE);
        totalView = (TextView) findViewById(R.id.tv_total);
        walletDateView = (TextView) findViewById(R.id.tv_mywallet_date);
        getAllView = (TextView) findViewById(R.id.tv_get_all);
        getAllView.setOnClickListener(clickListener);
        withdrawButton = (Button) findViewById(R.id.btn_withdrawal);
        // Dims the button while the amount is empty; the text watcher sets it to full opacity once
        // text is entered. Only the look changes, and the click handler does its own checks.
        withdrawButton.setAlpha(0.6f);
        withdrawButton.setOnClickListener(clickListener);
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_lay);
        // The progress overlay takes no taps until showLoading makes it clickable.
        progressLayout.setOnClickListener(null);
        progressLayout.setClickable(false);
        progressImage = (ImageView) findViewById(R.id.img_pay_progress);
        if (wallet != null) {
            currencyView.setText(wallet.getCurrency());
            totalView.setText(getString(R.string.balance) + ": " + wallet.getCurrency() + DecimalUtils.formatWithDotSeparator(wallet.getBalance()));
            walletDateView.setText(String.format(getString(R.string.withdrawal_in), wallet.getDate()));
        }
    }

    private void bindListeners() {
        // Tapping the card opens card selection, only when the network is up; otherwise the tap
        // does nothing. The result comes back under REQUEST_SELECT_CARD.
        cardNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNetworkOkay = NetworkUtils.isNetworkConnected(WithdrawActivity.this);
                if (isNetworkOkay) {
                    ReceiveMoneyBankCardActivity.startForResult(WithdrawActivity.this, REQUEST_SELECT_CARD);
                }
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each setText call below runs this watcher again with the new text, so the
                // corrected text goes through the same checks.
                String amount = editable.toString();

                if (TextUtils.isEmpty(amount)) {
                    balanceNotEnoughView.setVisibility(View.GONE);
                    poundageView.setVisibility(View.GONE);
                    withdrawButton.setAlpha(0.6f);
                } else {
                    withdrawButton.setAlpha(1f);
                    // 限制输入
                    if (amount.contains(".") && amount.indexOf(".") == 0) {
                        // A leading dot replaces the whole text with "0." and puts the cursor
                        // after it, so ".5" becomes "0." rather than "0.5".
                        amountInput.setText("0.");
                        amountInput.setSelection(2);
                    } else {
                        // More than two digits after the dot are cut off: for "12.345" the dot is
                        // at 2 and 6 - 3 = 3, so the text becomes "12.34".
                        if (amount.contains(".") && (amount.indexOf(".") < (amount.length() - 3))) {
                            amountInput.setText(amount.substring(0, amount.indexOf(".") + 3));
                            amountInput.setSelection(amount.indexOf(".") + 3);
                        }

                        // An amount above the balance shows the not-enough hint and hides the fee.
                        // Otherwise the fee is computed and shown; "0." parses as 0.
                        if (wallet != null && Double.valueOf(amount) > wallet.getBalance()) {
                            balanceNotEnoughView.setVisibility(View.VISIBLE);
                            poundageView.setVisibility(View.GONE);
                        } else {
                            balanceNotEnoughView.setVisibility(View.GONE);
                            double value = Double.valueOf(amount);
                            calculatePoundage(value, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fee is rate times value, rounded down to two decimals, then clamped to the wallet's min and
     * max. Example: rate 0.01, value 50, min 1 gives 0.5, which is raised to 1.0. A value or rate
     * of zero starts at 0 and so yields the min.
     */
    private double calculatePoundage(double value, boolean isShow) {

        double poundage2PoiDouble = 0;

        if (wallet != null && value > 0 && wallet.getDeposit_poundage_percentage() > 0) {

            // Logs the product before it is rounded down.
            LogHelper.logInfo("poundage", "2PoiDouble before = " + (wallet.getDeposit_poundage_percentage() * value));

            poundage2PoiDouble = roundDown((wallet.getDeposit_poundage_percentage() * value));
        }

        // Min is tested first, so a value below min always gets min even if max is lower.
        if (poundage2PoiDouble < wallet.getDeposit_poundage_min())
            poundage2PoiDouble = wallet.getDeposit_poundage_min();
        else if (poundage2PoiDouble > wallet.getDeposit_poundage_max())
            poundage2PoiDouble = wallet.getDeposit_poundage_max();

        // The visibility set here is what the withdraw button tests later, so this rule decides
        // whether confirmWithdraw runs. The fee is only shown when the balance is above the
        // minimum fee.
        if (wallet.getBalance() > wallet.getDeposit_poundage_min() && isShow) {
            poundageView.setVisibility(View.VISIBLE);
            poundageView.setText(String
                    .format(getString(R.string.withdrawal_fee), wallet.getCurrency() + poundage2PoiDouble));
        } else {
            poundageView.setVisibility(View.GONE);
        }

        LogHelper.logInfo("poundage", "poundage = " + poundage2PoiDouble);

        // Stores the fee in the field as well as returning it; callers rely on either.
        return poundage = poundage2PoiDouble;
    }

    /**
     * Shared by the get-all text and the withdraw button, and dispatched by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_withdrawal:
                String strAmount = amountInput.getText().toString().trim();
                    // Needs a wallet, a non-empty amount and a loaded card; otherwise a
                    // data-incomplete toast is shown.
                    if(wallet != null && !TextUtils.isEmpty(strAmount) && wallet != null && debit != null) {
                        if(Double.valueOf(strAmount) > wallet.getBalance()) {
                            ToastUtils.showToast(WithdrawActivity.this, R.string.balance_not_enough);
                        } else if (Double.valueOf(strAmount) <= 0) {
                            ToastUtils.showToast(WithdrawActivity.this, R.string.amount_is_wrong);
                        } else if (poundageView.getVisibility() == View.VISIBLE) {
                            // A visible fee means calculatePoundage ran for this amount, so
                            // confirmWithdraw checks that the fee fits in what is left of the
                            // balance.
                            confirmWithdraw(Double.valueOf(strAmount));
                        } else {
                            // With no fee shown, the request goes out with a zero fee.
                            poundage = 0;
                            walletService.startWithdrawal(requestWithdraw,
                                    wallet.getCountry(),
                                    Double.valueOf(strAmount),
                                    wallet.getBalance(),
                                    poundage,
                                    debit.getDebit_id());
                        }
                    } else {
                        ToastUtils.showToast(WithdrawActivity.this, R.string.data_incomplete);
                    }
                    break;
                case R.id.btn_title_right:
                    // The web page opens only with a network; otherwise a network-failure toast is
                    // shown.
                    boolean isNetworkOkay = NetworkUtils.isNetworkConnected(getApplicationContext());
                    if (isNetworkOkay) {
                    Intent intent = new Intent(WithdrawActivity.this, WebViewActivity.class);
                    String url = "http://www.baidu.com";
                    intent.putExtra("url", url);
                    intent.putExtra("name", getString(R.string.wallet));
                    startActivity(intent);
                    WithdrawActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    } else {
                    ToastUtils.showToast(WithdrawActivity.this, R.string.str_common_network_fail);
                    }
                    break;
                case R.id.tv_get_all:
                    if(wallet != null) {
                        String amount;
                        // Fills in the most that can be withdrawn with the fee on top. The fee is
                        // estimated on balance / (1 + rate): balance 101, rate 0.01 gives 100, fee
                        // 1.00 and amount 101 - 1 = 100.00. A balance at or below the minimum fee
                        // is offered whole.
                        if (wallet.getBalance() > wallet.getDeposit_poundage_min()) {
                            poundage = calculatePoundage(wallet.getBalance() / (1 + wallet.getDeposit_poundage_percentage()), true);
                            amount = DecimalUtils.formatWithDotSeparator(DecimalUtils.roundTwoDecimals(wallet.getBalance() - DecimalUtils.roundTwoDecimals(poundage)));
                        } else {
                            amount = DecimalUtils.formatWithDotSeparator(DecimalUtils.roundTwoDecimals(wallet.getBalance()));
                        }

                        // setText runs the text watcher, which recomputes the fee and the hints
                        // for the filled amount.
                        amountInput.setText(amount);
                        amountInput.setSelection(amount.length());
                        KeyboardUtils.showKeyboard(amountInput, getApplicationContext());
                    }
                    break;
            }
        }
    };
    /**
     * Kept in a field so the dialog's OK listener sends the adjusted amount, not the one typed.
     */
    private double amount = 0;

    /**
     * Compares the stored fee with the balance left after the entered amount and then either sends
     * the request or offers a reduced amount.
     */
    private void confirmWithdraw(double withdrawAmount) {
            amount = withdrawAmount;
            // dd is the balance left after the entered amount, in cents, with both sides rounded
            // to whole cents before subtracting; yy is that remainder in currency units. Example:
            // balance 100.00, amount 99.50 gives dd = 10000 - 9950 = 50 and yy = 0.5.
            int dd = (int) Math.round(wallet.getBalance() * 100) - (int) Math.round(amount * 100);
            double yy = dd / 100.00;
            LogHelper.logInfo("dd", "dd = " + dd + " - " + yy);
            // 余额不足以支付手续费时，按余额重新计算可提现金额
            if (poundage > yy) {
                final ConfirmDialog2 dialog;
                // Same estimate as the get-all action: the base on which rate times base plus base
                // comes to about the balance.
                double kk = wallet.getBalance() / (1 + wallet.getDeposit_poundage_percentage());

                // The new fee is stored before the dialog opens, so the OK button sends this fee
                // with the reduced amount.
                poundage = calculatePoundage(kk, true);
                String message;
                // The offered amount is balance minus the clamped fee, in rounded cents, so
                // amount plus fee never exceeds the balance. With the numbers above, ww = 10000 -
                // 100 = 9900 and ee = 99.00.
                int ww = (int) Math.round(wallet.getBalance() * 100) - (int) Math.round(poundage * 100);
                double ee = ww / 100.00;
                LogHelper.logInfo("xx", "xx = " + ww + " - " + ee);
                amount = ee;
                message = String.format(getString(R.string.withdrawal_not_enough_fee),
                        wallet.getCurrency() + amount, wallet.getCurrency() + poundage);

                dialog = new ConfirmDialog2(this, "", message, false, true);
                dialog.setCancelButton(getString(R.string.str_common_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setOkButton(getString(R.string.reg_continue), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Network is checked when OK is tapped; on failure the dialog stays open
                        // and a toast is shown.
                        boolean isNetworkOkay = NetworkUtils.isNetworkConnected(getApplicationContext());
                        if (isNetworkOkay) {
                            dialog.dismiss();
                            walletService.startWithdrawal(requestWithdraw,
                                    wallet.getCountry(),
                                    amount,
                                    wallet.getBalance(),
                                    poundage,
                                    debit.getDebit_id());
                        } else {
                            ToastUtils.showToast(WithdrawActivity.this, R.string.str_common_network_fail);
                        }
                    }
                });
            } else if (poundage == yy){
                walletService.startWithdrawal(requestWithdraw,
                        wallet.getCountry(),
                        amount,
                        wallet.getBalance(),
                        poundage,
                        debit.getDebit_id());
            } else {
                walletService.startWithdrawal(requestWithdraw,
                        wallet.getCountry(),
                        amount,
                        wallet.getBalance(),
                        poundage,
                        debit.getDebit_id());
            }
        }

    /**
     * Going through String.valueOf gives BigDecimal the short decimal text of the double rather
     * than its exact binary value, then DOWN truncates toward zero. The double 1.15 is stored as
     * 1.1499999..., which new BigDecimal(double) would cut to 1.14; this way it stays 1.15.
     */
    private double roundDown(double value) {
        BigDecimal b_value = new BigDecimal(String.valueOf(value));
        return b_value.setScale(2, RoundingMode.DOWN).doubleValue();
    }

    @Override
    public void onStart(int requestCode) {
            if (requestCode == requestWithdraw){
                loadingDialog.clearError();
            } else if (requestCode == requestDebitCards) {
                loadingDialog.clearError();
            }

    }

    @Override
    public void onNetErro(int requestCode) {
            if (requestCode == requestWithdraw){
                loadingDialog.hideError();
                ToastUtils.showToast(this, R.string.str_common_network_fail);
            } else if (requestCode == requestDebitCards) {
                loadingDialog.showError(R.string.str_common_network_fail);
            }

    }

    @Override
    public void onDataParseErro(int requestCode) {
            if (requestCode == requestWithdraw){
                loadingDialog.hideError();
                ToastUtils.showToast(this, R.string.data_parse_erro);
            } else if (requestCode == requestDebitCards) {
                loadingDialog.showError(R.string.data_parse_erro);
            }

    }

    @Override
    public void onSuccesful(int requestCode, ResponseData<?> responseData) {
            if (requestCode == requestWithdraw){
                loadingDialog.hideError();
                // Code 1 is success: the response data goes back as the "Withdrawal" extra with
                // RESULT_OK and the screen closes.
                if (responseData.getCode() == 1) {
                    ToastUtils.showToast(this, R.string.withdrawal_money_succ);
                    Intent intent = new Intent();
                    intent.putExtra("Withdrawal", (Serializable) responseData.getData());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // On failure the tag picks the message: 100 incomplete data, 101 not enough
                    // balance, 102 withdrawal failed. Any other tag shows nothing.
                    switch ((int) responseData.getTag()) {
                        case 100:
                            ToastUtils.showToast(WithdrawActivity.this, R.string.data_incomplete);
                            break;
                        case 101:
                            ToastUtils.showToast(WithdrawActivity.this, R.string.balance_not_enough);
                            break;
                        case 102:
                            ToastUtils.showToast(WithdrawActivity.this, R.string.withdrawal_fail);
                            break;
                    }
                }
            } else if (requestCode == requestDebitCards) {
                loadingDialog.hideError();
                if (responseData.getCode() == 1) {
                    List<Debit> list = (List<Debit>) responseData.getData();
                    if (!ValidationUtils.isEmpty(list)) {
                        // The first card in the returned list becomes the withdrawal card.
                        debit = list.get(0);
                        String account = debit.getBank_account();
                        // Only the last four characters of the account are shown, so the account
                        // must have at least four.
                        account = String.format(getString(R.string.format_card),
                                account.substring(account.length() - 4, account.length()));
                        cardNumberView.setText(getString(R.string.card_management) + ": " + account);
                        cardNumberView.setEnabled(true);
                        KeyboardUtils.showKeyboard(amountInput, this);
                    } else {
                        // No cards: the row shows a masked placeholder and the user is asked to
                        // bind a card.
                        cardNumberView.setText(getString(R.string.card_management) + " ****");
                        showBindCardDialog();
                    }
                } else {
                    // A reply code other than 1 shows the empty-data error in the loading dialog.
                    loadingDialog.showError(R.string.empty_date);
                }
            }

    }

    /**
     * OK opens the bind-card web page for the wallet's country, and its result reloads the cards.
     * Cancel closes this screen, since there is no card to withdraw to.
     */
    private void showBindCardDialog() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(this, "", getString(R.string.str_gold_withdraw_bind_card), false);
        dialog.setOkButton(getString(R.string.to_switch), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditBankCardWebActivity.startActivityForResult(WithdrawActivity.this,
                        wallet.getCountry(), REQUEST_BIND_CARD);
                WithdrawActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(getString(R.string.no_switch), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                WithdrawActivity.this.finish();
            }
        });
    }

    /**
     * Keeps the started animation in a field, and makes the overlay clickable so it takes taps
     * while loading.
     */
    private void showLoading() {
        progressImage.setVisibility(View.VISIBLE);
        progressLayout.setClickable(true);
        progressImage.setImageResource(R.drawable.an_pay_loading_anim);
        loadingAnimation = (AnimationDrawable) progressImage.getDrawable();
        loadingAnimation.start();
    }

    /**
     * Reads the drawable again from the image; the null check covers the case where no animation
     * was ever set.
     */
    private void hideLoading() {
        progressImage.setVisibility(View.GONE);
        progressLayout.setClickable(false);
        loadingAnimation = (AnimationDrawable) progressImage.getDrawable();
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case REQUEST_BIND_CARD:
                    loadDebitCards();
                    break;
                case REQUEST_SELECT_CARD:
                    // After card selection, the cards are reloaded only if the current card's id
                    // is missing from CardManager's list. Nothing happens when there is no current
                    // card or the list is null or empty.
                    if (debit != null && CardManager.getInstance().getDebits()!= null && CardManager.getInstance().getDebits().size() > 0) {
                        boolean isNotDelete = false;
                        for (Debit d : CardManager.getInstance().getDebits()) {
                            if (debit.getDebit_id().equals(d.getDebit_id())) {
                                isNotDelete = true;
                                break;
                            }
                        }

                        if(!isNotDelete) {
                            loadDebitCards();
                        }
                    }
                    break;
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
