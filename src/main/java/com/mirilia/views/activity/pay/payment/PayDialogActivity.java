/*
 * Shows a payment-PIN screen for one amount and returns the entered PIN, or a request to pick
 * another method, to the activity that started it for a result. The static starters pack the
 * amount, currency, payment-type code and flags into extras. onCreate reads them back, binds
 * views, registers listeners, then calls updatePaymentMode, which picks one payment row to show
 * based on whether a payment password exists, the amount and the type code. The chosen method is
 * shared through CardManager's selected index, and the card and wallet callbacks rerun the same
 * layout choice when data arrives. Finishing the PIN, tapping a row, or a card-added broadcast
 * each end the screen with RESULT_OK and different extras.
 */
package com.mirilia.views.activity.pay.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.handler.ActivityWeakHandler;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.pay.WalletBean;
import com.mirilia.utils.ExpressionUtil;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.LocationUtils;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task2.LoadAccountInfoTask;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;
import java.util.Map;

/**
 * 付款Activity。
 */
public class PayDialogActivity extends BaseImageLoadActivity implements View.OnClickListener,
        CardManager.CardListener,CardManager.WalletListener {

    private static final String TAG = PayDialogActivity.class.getSimpleName();

    /**已选卡片*/
    private static final String EXTRA_SELECT_CARD = "select_card";
    /**
     * Extra keys shared by the static starters and loadIntentExtras. A key changed in one place
     * but not the other silently falls back to the read default.
     */
    private static final String EXTRA_PAYMENT_DEF = "payment_def";
    private static final String EXTRA_PAY_MONEY = "pay_money";
    private static final String EXTRA_CURRENCY_SYMBOL = "currencySymbol";
    private static final String EXTRA_CURRENCY_UNIT = "currency_unit";
    public static final String EXTRA_PAY_MEMBER = "pay_member";

    /* 是否购买理财*/
    public static final String EXTRA_BUY_WEALTH = "buy_wealth";
    /**
     * Only read when paymentType is 11. A wallet in currencyUnit with enough balance is then used
     * before any debit card is searched for.
     */
    private boolean isBuyWealth = false;

    public static final String EXTRA_PRODUCT_TYPE = "producttype";
    /**
     * When true, the pay-later arrow is hidden and tapping the pay-later row does nothing.
     */
    private boolean isProductType = false;

    /**
     * Result extra that carries the CardBean delivered to cardAddedReceiver.
     */
    public static final String EXTRA_NEW_CARD_ADDED = "newCardAdded";
    public static final int REQUEST_CODE_PAY = 101;

    /**选择其他支付方式*/
    public static final String EXTRA_TO_SELECT_PAY_TYPE = "to_select_pay_type";
    /**
     * Set together with EXTRA_TO_SELECT_PAY_TYPE only when the wechatItem row is tapped while the
     * mode-selection layout is showing.
     */
    public static final String EXTRA_TO_WECHAT_PAY = "toWechatPay";

    /**
     * Set in onCreate. onDestroy clears it only if it still points at the instance being
     * destroyed, so a newer instance's reference survives the older one's teardown.
     */
    public static Activity currentActivity;

    /*购物车支付方式*/
    private int paymentType;

    /* 是否购买会员支付*/
    private boolean isMember;

    /**
     * Prefix for both the subtotal text and the wallet-balance text.
     */
    private String currencySymbol;

    /* 支付币种*/
    private String currencyUnit;

    /**
     * Amount to charge. A value of zero or less, including the 0 read when the extra is missing,
     * leads to the subtotal-only layout once a password exists.
     */
    private double payMoney;

    /**
     * Taken from LocationUtils and may be null. Only the exact value "China" lets
     * showCountryDefaultLayout offer the mode-selection layout.
     */
    private String country;

    /**
     * Wallet matching currencyUnit, looked up in showWalletPayment or the type-11 branch and read
     * by showWalletBalanceLayout.
     */
    private WalletBean wallet;

    private String city;

    private AppToolbar toolbar;
    private TextView subtotalText;

    /**
     * Payment-method rows. Each show*Layout method sets which of them are visible, and onClick
     * maps their ids to results.
     */
    private View cartItem;
    private View walletItem;
    private View payLaterItem;
    private LinearLayout subtotalItem;
    private LinearLayout addCardItem;
    private TextView addCardText;
    private View alipayItem;
    private View wechatItem;
    private TextView cardNumText;
    private TextView cardDateText;
    private ImageView cardTypeImage;
    private ImageView paylaterArrow;
    /**
     * PIN grid. Filling it completely ends the activity with the PIN as the result.
     */
    private GridPasswordView passwordView;
    /**
     * Card shown in the card row. It can come from the intent, the stored default card, the first
     * debit or untyped card, onCardsChanged or onActivityResult. While it is null, showCardPayment
     * falls back to showCountryDefaultLayout.
     */
    private CardBean selectedCard;
    private LoadingIndicator loadingIndicator;
    private LinearLayout loadingLayout;
    /** 是否选择其他支付方式*/
    private boolean isSelectingPayMode;
    private AutoRelativeLayout bodyLayout;

    /**Activity显示时的时间戳*/
    private long startTime = System.currentTimeMillis();

    /**
     * Starts the screen with no preselected card and with both the member and wealth flags false.
     */
    public static void startPayDialog(Activity activity, int requestCode,
                                      String currencySymbol,String currencyUnit, double money, int pay_type) {
        startPayDialogWithFlags(activity, requestCode, currencySymbol, currencyUnit, money, pay_type, null, false,false);
    }

    public static void startPayDialogWithCard(Activity activity, int requestCode, String currencySymbol,
                                              String currencyUnit, double money, int pay_type, CardBean card) {
        startPayDialogWithFlags(activity, requestCode,currencySymbol,currencyUnit, money, pay_type, card, false,false);
    }

    /**
     * Writes every argument to an extra but not EXTRA_PRODUCT_TYPE, so isProductType reads false
     * for screens started here.
     */
    public static void startPayDialogWithFlags(Activity activity, int requestCode, String currencySymbol, String currencyUnit, double money, int pay_type, CardBean card, boolean isMember,
                                               boolean isBuyWealth) {
        Intent intent = new Intent(activity, PayDialogActivity.class);
        intent.putExtra(EXTRA_CURRENCY_SYMBOL, currencySymbol);
        intent.putExtra(EXTRA_CURRENCY_UNIT, currencyUnit);
        intent.putExtra(EXTRA_PAY_MONEY, money);
        intent.putExtra(EXTRA_PAYMENT_DEF, pay_type);
        intent.putExtra(EXTRA_SELECT_CARD, card);
        intent.putExtra(EXTRA_PAY_MEMBER, isMember);
        intent.putExtra(EXTRA_BUY_WEALTH, isBuyWealth);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as startPayDialogWithFlags, plus EXTRA_PRODUCT_TYPE.
     */
    public static void startPayDialogWithProductType(Activity activity, int requestCode, String currencySymbol, String currencyUnit, double money, int pay_type, CardBean card, boolean isMember,
                                                     boolean isBuyWealth, boolean isProductType) {
        Intent intent = new Intent(activity, PayDialogActivity.class);
        intent.putExtra(EXTRA_CURRENCY_SYMBOL, currencySymbol);
        intent.putExtra(EXTRA_CURRENCY_UNIT, currencyUnit);
        intent.putExtra(EXTRA_PAY_MONEY, money);
        intent.putExtra(EXTRA_PAYMENT_DEF, pay_type);
        intent.putExtra(EXTRA_SELECT_CARD, card);
        intent.putExtra(EXTRA_PAY_MEMBER, isMember);
        intent.putExtra(EXTRA_BUY_WEALTH, isBuyWealth);
        intent.putExtra(EXTRA_PRODUCT_TYPE, isProductType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Receives the card-added action registered in onCreate. A broadcast whose "card" extra is
     * null is ignored; otherwise the screen ends through returnNewCard.
     */
    private BroadcastReceiver cardAddedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("com.mirilia.card")) {
                CardBean card = (CardBean) intent.getSerializableExtra("card");
                if (card != null) {
                    returnNewCard(card);
                }
            }
        }

    };

    /**
     * Marks the card method (index 1) as selected in CardManager before the new card is returned
     * to the caller with RESULT_OK.
     */
    private void returnNewCard(CardBean card) {
        CardManager.getInstance().setSelectedIndex(1);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_NEW_CARD_ADDED, card);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_dialog);
        currentActivity = (Activity) this;

        // addressBook must be set before updatePaymentMode, onCardsChanged and onBackPressed call
        // getCurrentUid on it.
        addressBook = AppApplication.getInstance(this).getAddressBookDoc();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mirilia.card");
        // From API 33 a runtime receiver must state whether it is exported, and here it is not.
        // Older versions instead limit senders to holders of the inner-broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cardAddedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cardAddedReceiver, filter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
        }

        // Either key may be missing, leaving city or country null. Code that reads country checks
        // for null first.
        Map<String, String> map = LocationUtils.getLocationInfo(this);
        city = map.get("City");
        country = map.get("Country");

        // Order matters: initViews needs currencySymbol and payMoney for the subtotal, and
        // updatePaymentMode needs both the extras and the bound views. It runs with whatever
        // CardManager already holds, and the listeners registered in setListeners rerun it as data
        // arrives.
        loadIntentExtras();
        initViews();
        setListeners();
        updatePaymentMode();
    }

    /**
     * Missing extras read as null, 0 or false. A payment type of 0 ends in the final else of
     * updatePaymentMode and is handled as a card payment.
     */
    private void loadIntentExtras() {
        isBuyWealth = getIntent().getBooleanExtra(EXTRA_BUY_WEALTH, false);
        selectedCard = (CardBean) getIntent().getSerializableExtra(EXTRA_SELECT_CARD);
        paymentType = getIntent().getIntExtra(EXTRA_PAYMENT_DEF, 0);
        currencySymbol = getIntent().getStringExtra(EXTRA_CURRENCY_SYMBOL);
        currencyUnit = getIntent().getStringExtra(EXTRA_CURRENCY_UNIT);
        payMoney = getIntent().getDoubleExtra(EXTRA_PAY_MONEY, 0);
        isMember = getIntent().getBooleanExtra(EXTRA_PAY_MEMBER, false);
        isProductType = getIntent().getBooleanExtra(EXTRA_PRODUCT_TYPE, false);
    }

    private void initViews() {
        loadingIndicator = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        addCardText = (TextView)findViewById(R.id.add_card_tv11);
        bodyLayout = (AutoRelativeLayout) findViewById(R.id.rl_body);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_pay);
        toolbar.getTitleView().setText("Enter payment PIN");
        subtotalItem = (LinearLayout) findViewById(R.id.layout_pay_subtotal_item);
        subtotalText = (TextView) findViewById(R.id.tv_subtotal);

        // Subtotal is the currency symbol followed by the DecimalUtils output for payMoney.
        subtotalText.setText(currencySymbol + DecimalUtils.formatWithDotSeparator(payMoney));

        passwordView = (GridPasswordView) findViewById(R.id.gpv_password);
        // Focuses the PIN grid so typing goes straight into it.
        passwordView.requestFocus();

        walletItem = findViewById(R.id.ic_wallet_item);
        cardNumText = (TextView) findViewById(R.id.tv_card);

        // Placeholder text and, below, a generic brand icon until showSelectedCardLayout fills in
        // a real card.
        cardNumText.setText(getString(R.string.credit_card_pay));

        cardDateText = (TextView) findViewById(R.id.tv_date);
        cartItem = findViewById(R.id.ic_cart_item);

        cardTypeImage = (ImageView) findViewById(R.id.img_card_type);
        cardTypeImage.setImageResource(R.drawable.ic_credit_card_unknow);

        alipayItem = findViewById(R.id.layout_pay_alipay_item);
        wechatItem = findViewById(R.id.layout_pay_wechat_item);
        addCardItem = (LinearLayout) findViewById(R.id.layout_pay_add_cart_item);
        payLaterItem = findViewById(R.id.layout_pay_paylater_item);
        paylaterArrow = (ImageView) findViewById(R.id.paylater_arrow_imageview);
    }

    /**
     * Registers this activity as a CardManager card and wallet listener, which onDestroy removes.
     * It then starts a wallet pull and an account-info load, and their results come back through
     * onWalletsChanged and onCardsChanged.
     */
    private void setListeners() {
        CardManager.getInstance().addCardListener(this);
        CardManager.getInstance().addWalletListener(this);
        CardManager.getInstance().pullWallets();
        new LoadAccountInfoTask(this, null).start();

        cartItem.setOnClickListener(this);
        addCardItem.setOnClickListener(this);
        walletItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        alipayItem.setOnClickListener(this);
        payLaterItem.setOnClickListener(this);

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

        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            // Runs once every cell is filled. "pay_type" carries the original paymentType, not the
            // method actually shown. For example, type 4 with too little wallet balance shows the
            // card row and sets CardManager index 1, yet still returns pay_type 4.
            @Override
            public void onInputFinish(String psw) {
                // Hides the keyboard while the grid's window token is still valid, before finish.
                hideKeyboard(PayDialogActivity.this);
                Intent intent = new Intent();
                intent.putExtra("pwd", psw);
                intent.putExtra("pay_type", paymentType);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Checks run in a fixed order. With no payment password, the country default layout is shown.
     * With an amount of zero or less, only the subtotal is shown. Otherwise the layout depends on
     * paymentType. Example: password set, payMoney 20, type 2, gives the Alipay row with index 2.
     */
    private void updatePaymentMode() {
        if(!CardManager.getInstance().hasPassword()){
            //如果用户未设置支付密码，显示添加支付方式界面
            showCountryDefaultLayout();
        }else if(payMoney <= 0){
            //如果支付金额小于等于0，只显示购物车中的金额
            showNoAmountLayout();
        }else{
            // Falls back to the stored default card for the current uid when the caller passed
            // none.
            if(selectedCard == null){
                selectedCard = CardManager.getInstance().getDefaultCard(this, "" + addressBook.getCurrentUid());
            }
            // 4: wallet, 1: credit card, 2: Alipay, 5: WeChat, 10: pay later, 11: debit card
            if (paymentType == 4) {
                // In both branches, a wallet in currencyUnit sends control to showWalletPayment,
                // which decides by balance. Without such a wallet the card row is used.
                if (isMember) {
                    if (CardManager.getInstance().getWalletByCurrency(currencyUnit) != null) {
                        showWalletPayment();
                    } else {
                        showCardPayment();
                    }
                } else {
                    if (CardManager.getInstance().getWalletByCurrency(currencyUnit) != null) {
                        showWalletPayment();
                    } else {
                        showCardPayment();
                    }
                }
            } else if (paymentType == 1) {
                showCardPayment();
            } else if (paymentType == 2) {
                showAlipayPayment();
            } else if(paymentType == 5){
                showWechatPayment();
            } else if(paymentType == 10){
                showPayLaterPayment();
            } else if (paymentType == 11){
                // Example: payMoney 50 and a balance of 80 selects the wallet (index 4) and stops
                // here. A balance of 30, or no wallet, falls through to the card search below.
                if(isBuyWealth){
                    wallet = CardManager.getInstance().getWalletByCurrency(currencyUnit);
                    if(wallet != null && payMoney <= wallet.getBalance()){
                        CardManager.getInstance().setSelectedIndex(4);
                        passwordView.setVisibility(View.VISIBLE);
                        showWalletBalanceLayout();
                        return;
                    }
                }
                // Picks the first card typed "debit", otherwise the first card with no type, and
                // stores it as the default card for the current uid. Cards with any other type are
                // never chosen here.
                if (CardManager.getInstance().getCards() != null && CardManager.getInstance().getCards().size() > 0) {
                    List<CardBean> cards = CardManager.getInstance().getCards();
                    for(int i=0;i<cards.size();i++){
                        if(cards.get(i).getCard_type() != null && cards.get(i).getCard_type().equals("debit")){
                            selectedCard = cards.get(i);
                            CardManager.getInstance().saveDefaultCardId(this, "" + AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid(), selectedCard.getId());
                            showCardPayment();
                            return;
                        }
                    }
                    for(int i=0;i<cards.size();i++){
                        if (cards.get(i).getCard_type() == null){
                            selectedCard = cards.get(i);
                            CardManager.getInstance().saveDefaultCardId(this, "" + AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid(), selectedCard.getId());
                            showCardPayment();
                            return;
                        }
                    }
                    // Reached when cards exist but none is debit or untyped.
                    showCountryDefaultLayout();
                } else {
                    showCountryDefaultLayout();
                }
            }
            else {
                // Any other type code, including the 0 default, is handled as a card payment.
                showCardPayment();
            }
        }
    }

    /**
     * Sets isSelectingPayMode, which makes a wechatItem tap also return EXTRA_TO_WECHAT_PAY. The
     * soft keyboard is kept hidden because the PIN grid is gone. alipayItem is left as it was.
     */
    private void showPaymentModeSelection() {
        isSelectingPayMode = true;
        cartItem.setVisibility(View.GONE);
        walletItem.setVisibility(View.GONE);
        passwordView.setVisibility(View.GONE);
        payLaterItem.setVisibility(View.GONE);
        subtotalItem.setVisibility(View.GONE);
        wechatItem.setVisibility(View.VISIBLE);
        addCardItem.setVisibility(View.VISIBLE);
        toolbar.getTitleView().setText(getString(R.string.select_payment_mode));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Shows only the add-card row and hides the PIN grid. For type 11 the row text becomes the
     * debit wording, matching openAddDebitCard in onClick.
     */
    private void showAddCardOnlyLayout() {
        cartItem.setVisibility(View.GONE);
        walletItem.setVisibility(View.GONE);
        addCardItem.setVisibility(View.VISIBLE);
        if(paymentType == 11){
            addCardText.setText("Add a New Payment");
        }
        passwordView.setVisibility(View.GONE);
        subtotalItem.setVisibility(View.GONE);
        payLaterItem.setVisibility(View.GONE);
        toolbar.getTitleView().setText(getString(R.string.select_payment_mode));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * The mode-selection layout appears only for the country "China" with a non-member purchase of
     * a positive amount. A null or different country, a member purchase, or an amount of zero or
     * less all get the add-card-only layout.
     */
    private void showCountryDefaultLayout() {
        if (country != null && country.equals("China")) {
            if (isMember || payMoney <= 0) {
                showAddCardOnlyLayout();
            } else {
                showPaymentModeSelection();
            }
        } else {
            showAddCardOnlyLayout();
        }
    }

    /**
     * With nothing to charge, the wallet index (4) is selected and the PIN is still asked for over
     * a subtotal-only layout.
     */
    private void showNoAmountLayout(){
        CardManager.getInstance().setSelectedIndex(4);
        passwordView.setVisibility(View.VISIBLE);
        showSubtotalOnlyLayout();
    }

    private void showSubtotalOnlyLayout(){
        walletItem.setVisibility(View.GONE);

        addCardItem.setVisibility(View.GONE);
        cartItem.setVisibility(View.GONE);
        alipayItem.setVisibility(View.GONE);
        wechatItem.setVisibility(View.GONE);
        payLaterItem.setVisibility(View.GONE);
        subtotalItem.setVisibility(View.VISIBLE);
    }

    /**
     * Example: payMoney 100 with a balance of 60 is not enough, so the card row is shown if any
     * card is loaded, and the country default layout otherwise. showCardPayment can itself fall
     * back when selectedCard is null.
     */
    private void showWalletPayment() {
        wallet = CardManager.getInstance().getWalletByCurrency(currencyUnit);
        if (wallet != null) {
            if (payMoney <= wallet.getBalance()) {
                CardManager.getInstance().setSelectedIndex(4);
                passwordView.setVisibility(View.VISIBLE);
                showWalletBalanceLayout();
            } else {
                //钱包余额不足则切换信用卡支付
                if (CardManager.getInstance().getCards() != null && CardManager.getInstance().getCards().size() > 0) {
                    showCardPayment();
                } else {
                    showCountryDefaultLayout();
                }
            }
        } else {
            showCardPayment();
        }
    }

    /**
     * Depends on the wallet field set just before by the caller. The balance is appended in its
     * default string form, not through DecimalUtils.
     */
    private void showWalletBalanceLayout() {
        cartItem.setVisibility(View.GONE);
        addCardItem.setVisibility(View.GONE);
        walletItem.setVisibility(View.VISIBLE);
        subtotalItem.setVisibility(View.VISIBLE);
        TextView walletLeftText = (TextView) walletItem.findViewById(R.id.wallet_left);

        if (wallet != null) {
            walletLeftText.setText(getString(R.string.wallet_left,currencySymbol+wallet.getBalance()));
        } else {
            walletLeftText.setText(getString(R.string.wallet_left, currencySymbol+"0"));
        }
    }

    /**
     * Index 1 and the PIN grid are set only when there is a card to display.
     */
    private void showCardPayment() {
        if (selectedCard != null) {
            CardManager.getInstance().setSelectedIndex(1);
            passwordView.setVisibility(View.VISIBLE);
            showSelectedCardLayout();
        } else {
            showCountryDefaultLayout();
        }
    }

    /**
     * Expects selectedCard to be non-null, and its only shown caller, showCardPayment, checks
     * that. The brand icon is chosen by ExpressionUtil from the card's brand.
     */
    private void showSelectedCardLayout() {
        walletItem.setVisibility(View.GONE);
        addCardItem.setVisibility(View.GONE);
        cartItem.setVisibility(View.VISIBLE);
        subtotalItem.setVisibility(View.VISIBLE);
        cardTypeImage.setImageResource(ExpressionUtil.getCardBrandIcon(selectedCard.getBrand()));
        cardNumText.setText(selectedCard.getCardNum());
        payLaterItem.setVisibility(View.GONE);
        cardDateText.setText(String.format(getString(R.string.validdate), selectedCard.getDate()));
    }

    /**
     * Index 5 matches the type code used in updatePaymentMode.
     */
    private void showWechatPayment() {
        CardManager.getInstance().setSelectedIndex(5);
        passwordView.setVisibility(View.VISIBLE);
        showWechatPaymentLayout();
    }

    private void showWechatPaymentLayout() {
        walletItem.setVisibility(View.GONE);
        addCardItem.setVisibility(View.GONE);
        cartItem.setVisibility(View.GONE);
        alipayItem.setVisibility(View.GONE);
        wechatItem.setVisibility(View.VISIBLE);
        payLaterItem.setVisibility(View.GONE);
        subtotalItem.setVisibility(View.VISIBLE);
    }

    /**
     * Index 2 matches the Alipay type code used in updatePaymentMode.
     */
    private void showAlipayPayment() {
        CardManager.getInstance().setSelectedIndex(2);
        passwordView.setVisibility(View.VISIBLE);
        showAlipayLayout();
    }

    private void showAlipayLayout() {
        walletItem.setVisibility(View.GONE);
        addCardItem.setVisibility(View.GONE);
        cartItem.setVisibility(View.GONE);
        alipayItem.setVisibility(View.VISIBLE);
        wechatItem.setVisibility(View.GONE);
        payLaterItem.setVisibility(View.GONE);
        subtotalItem.setVisibility(View.VISIBLE);
    }

    /**
     * Index 10 matches the pay-later type code used in updatePaymentMode.
     */
    private void showPayLaterPayment() {
        CardManager.getInstance().setSelectedIndex(10);
        passwordView.setVisibility(View.VISIBLE);
        showPayLaterLayout();
    }

    private void showPayLaterLayout() {
        walletItem.setVisibility(View.GONE);
        addCardItem.setVisibility(View.GONE);
        cartItem.setVisibility(View.GONE);
        alipayItem.setVisibility(View.GONE);
        wechatItem.setVisibility(View.GONE);
        payLaterItem.setVisibility(View.VISIBLE);
        subtotalItem.setVisibility(View.VISIBLE);
        TextView payLaterText = (TextView) findViewById(R.id.paylater_textview);
        // The arrow is hidden for product purchases, where onClick ignores taps on this row.
        if(isProductType){
            paylaterArrow.setVisibility(View.GONE);
        } else {
            paylaterArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting startTime here means onPause reports only the most recent visible span, not
        // the time since creation.
        bodyLayout.setVisibility(View.VISIBLE);
        startTime = System.currentTimeMillis();

        // A null or empty card list triggers a pull, and the result arrives in onCardsChanged.
        if (ValidationUtils.isEmpty(CardManager.getInstance().getCards())) {
            CardManager.getInstance().pullCreditCards();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //上报Activity生命周期
        long endTime = System.currentTimeMillis();
        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        if(CSConstants.contact != null)
            logDetail.setUid(CSConstants.contact.getUid());
        // Duration in milliseconds. Example: startTime 1000 and endTime 4500 report a ttm of 3500.
        logDetail.setTtm(endTime - startTime);
        logDetail.setStm(startTime);
        logDetail.setEtm(endTime);
        LogReporter.report(getApplicationContext(), logDetail);
    }

    /**
     * The dialog is only built while the activity is not finishing. The PIN grid is cleared in
     * either case, so the user must type the whole PIN again.
     */
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            final ConfirmDialog2 confirmDialog = new ConfirmDialog2(this,
                getResources().getString(R.string.error_message),
                message,
                true,
                false);
            confirmDialog.setOkButton(getResources().getString(R.string.ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }

            });
        }
        passwordView.clearPassword();
    }

    @Override
    public void onClick(View v) {
        // Every row except add-card ends the screen with RESULT_OK. The card, wallet and Alipay
        // rows return the same single EXTRA_TO_SELECT_PAY_TYPE flag.
        switch (v.getId()) {
            case R.id.ic_cart_item:
                returnToCartSelect();
                break;
            case R.id.ic_wallet_item:
                returnToWalletSelect();
                break;
            case R.id.layout_pay_add_cart_item:
                // Type 11 opens the debit-card add flow; every other type opens the credit-card
                // flow.
                if(paymentType == 11) {
                    openAddDebitCard();
                } else {
                    openAddCreditCard();
                }
                break;
            case R.id.layout_pay_alipay_item:
                Intent alipayIntent = new Intent();
                alipayIntent.putExtra(EXTRA_TO_SELECT_PAY_TYPE, true);
                setResult(Activity.RESULT_OK, alipayIntent);
                finish();
                break;
            case R.id.layout_pay_wechat_item:
                Intent wechatIntent = new Intent();
                wechatIntent.putExtra(EXTRA_TO_SELECT_PAY_TYPE, true);
                if (isSelectingPayMode) {
                    CardManager.getInstance().setSelectedIndex(5);
                    wechatIntent.putExtra(EXTRA_TO_WECHAT_PAY, true);
                }
                setResult(Activity.RESULT_OK, wechatIntent);
                finish();
                break;
            case R.id.layout_pay_paylater_item:
                // Product-type purchases keep the screen open, and the row is inert.
                if(!isProductType) {
                    Intent paylaterIntent = new Intent();
                    paylaterIntent.putExtra(EXTRA_TO_SELECT_PAY_TYPE, true);
                    setResult(Activity.RESULT_OK, paylaterIntent);
                    finish();
                }
                break;
        }
    }

    /**
     * With a password set, the PIN-check screen is opened with the add-card action. Without one,
     * the card-add screen is opened directly with a temporary evidence type. This screen then
     * finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    private void openAddCreditCard() {
        //If user has payment password, go to check payment password and add card
        if (CardManager.getInstance().hasPassword()) {
            Intent intent = new Intent(this, PayPwdCheckActivity.class);
            intent.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD);
            intent.putExtra("add_card_source","2");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CreditCardAddActivity.class);
            intent.putExtra("payEvidenceType", "temporary");
            intent.putExtra(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_PAY_FIRST);
            intent.putExtra("add_card_source","2");
            startActivity(intent);
        }
        // The transition is set after startActivity so it applies to the screen just launched.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
        finish();
    }

    /**
     * Same flow as openAddCreditCard, but with the debit-card action and a debit title passed to
     * the card-add screen.
     */
    private void openAddDebitCard() {
        //If user has payment password, go to check payment password and add card
        if (CardManager.getInstance().hasPassword()) {
            Intent intent = new Intent(this, PayPwdCheckActivity.class);
            intent.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_DEBIT_CARD);
            intent.putExtra("add_card_source","2");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CreditCardAddActivity.class);
            intent.putExtra("payEvidenceType", "temporary");
            intent.putExtra(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_PAY_FIRST);
            intent.putExtra("add_card_source","2");
            intent.putExtra("titlename", "Add Debit Card");
            startActivity(intent);
        }
        overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
        finish();
    }

    /**
     * Gives the same result as returnToCartSelect and the Alipay row: only the request to pick
     * another payment type.
     */
    private void returnToWalletSelect() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TO_SELECT_PAY_TYPE, true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void returnToCartSelect() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TO_SELECT_PAY_TYPE, true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Handles request code 1413. "paytype" defaults to 1 and is stored as the selected index
     * before the layout is chosen. Codes other than 4, 1 and 10 change the index but leave the
     * layout as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 1413:
                    int payType = data.getIntExtra("paytype", 1);
                    CardManager.getInstance().setSelectedIndex(payType);
                    if(payType == 4){
                        showWalletPayment();
                    } else if(payType == 1){
                        // A missing card keeps the current selectedCard, so showCardPayment may
                        // still show the earlier card or fall back.
                        CardBean cardBean = (CardBean)data.getSerializableExtra("card");
                        if(cardBean != null){
                            selectedCard = cardBean;
                        }
                        showCardPayment();
                    }else if(payType == 10) {
                        showPayLaterPayment();
                    }
                    break;
            }
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED. The give-up flag
     * for the current uid is also recorded.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
        SharedPrefs.setPayGiveUp(this, addressBook.getCurrentUid(), true);
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are dropped before teardown so handleMessage cannot run against
        // a destroyed activity. The receiver and listeners unregistered next are the ones
        // registered in onCreate and setListeners.
        handler.removeCallbacksAndMessages(null);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        unregisterReceiver(cardAddedReceiver);
        CardManager.getInstance().removeCardListener(this);
        CardManager.getInstance().removeWalletListener(this);
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Shows an error dialog for each message. msg.obj must be a String, otherwise the cast throws.
     */
    private ActivityWeakHandler handler = new ActivityWeakHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showErrorDialog((String) msg.obj);
        }
    };

    @Override
    public void onCardsChanged() {
        // A null or empty card list reruns the full updatePaymentMode. Otherwise a missing
        // selectedCard is filled, and the row is redrawn only for type 1.
        if (CardManager.getInstance().getCards() != null && CardManager.getInstance().getCards().size() != 0) {
            if (selectedCard == null) {
                // TextUtils.isEmpty treats both null and "" as no stored default, so the first
                // card in the list is taken.
                if (TextUtils.isEmpty(CardManager.getInstance().getDefaultCardId(this, "" + addressBook.getCurrentUid()))) {
                    selectedCard = CardManager.getInstance().getCards().get(0);
                } else {
                    selectedCard = CardManager.getInstance().getDefaultCard(this, "" + addressBook.getCurrentUid());
                }
            }
            if (paymentType == 1) {
                showCardPayment();
            }
        }else {
            updatePaymentMode();
        }
    }

    @Override
    public void onWalletsChanged() {
        // Wallet data only changes the layout for type 4. Other types ignore wallet updates.
        if (paymentType == 4) {
            updatePaymentMode();
        }
    }

    /**
     * Assigned in onCreate from the application and used for the current uid.
     */
    private AddressBookDoc addressBook;

    /**
     * Uses the PIN grid's window token, so passwordView must already be bound.
     */
    private void hideKeyboard(Context cxt) {
        ((InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
    }

    /**
     * Tracks whether the loading indicator is up; only showLoading and hideLoading change it.
     */
    boolean isLoading = false;

    /**
     * Also makes loadingLayout clickable while the indicator is shown, and hideLoading reverses
     * both changes.
     */
    public void showLoading() {
        isLoading = true;
        loadingIndicator.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        isLoading = false;
        loadingIndicator.hide();
        loadingLayout.setClickable(false);
    }




}
