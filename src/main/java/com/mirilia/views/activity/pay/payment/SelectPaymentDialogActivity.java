/*
 * Shows a list of payment options for one purchase amount and hands the user's choice back to the
 * launching activity through the result intent. startPayment packs the amount, currency, allowed
 * or excluded type codes, a preferred card and several flags into extras. onCreate reads them,
 * asks CardManager for cards, wallet and default card, and builds PaymentItem rows through
 * addPaymentItems and addPaymentItem. Public static flags shared across the process gate which
 * rows appear; walletEnabled is also switched on here when the type codes include 11, and cleared
 * in onDestroy. A selection, a back press or a card broadcast finishes with a pay type code and
 * card, while the add-card choice opens another screen instead.
 */
package com.mirilia.views.activity.pay.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.constant.CSConstants;
import com.mirilia.account.CardManager;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.pay.WalletBean;
import com.mirilia.utils.LocationUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.view.DividerItemDecoration;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;
import com.mirilia.views.adapters.payment.PaymentItem;
import com.mirilia.views.adapters.payment.PaymentSelectAdapter;
import com.mirilia.views.common.toolbar.AppToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectPaymentDialogActivity extends BaseImageLoadActivity implements
        View.OnClickListener, CardManager.CardListener,
        PaymentSelectAdapter.OnPaymentSelectListener {

    /**
     * These extra keys are written by startPayment and read back by loadExtras, so both sides must
     * use the same constants.
     */
    protected static final String evidenceTypeKey = "evidence_type";
    protected static final String payMoneyKey = "pay_money";
    protected static final String currencyUnitKey = "currency_unit";
    protected static final String currencySymbolKey = "currency_symbl";
    protected static final String buyMemberKey = "buyMember";
    protected static final String supportPaymentKey = "supportPayment";
    protected static final String paymentKey = "payment";
    protected static final String paymentVisibilityKey = "paymentVisibiliy";
    protected static final String buyWealthKey = "buyWealth";
    protected static final String cardKey = "card";

    /**
     * Result extra holding the chosen type code, read by the activity that called startPayment.
     */
    public final static String payTypeKey = "paytype";


    private static final String simpleClassName = SelectPaymentDialogActivity.class
            .getSimpleName();
    /**
     * Static flags outlive any one instance and are read while rows are built, so they must be set
     * before the activity is started.
     */
    public static boolean walletEnabled = false;
    public static boolean cardsUnrestricted = false;
    public static boolean usRegionPayEnabled = false;
    public static boolean smallAmountEnabled = false;
    /**
     * Type codes from the caller. They are the codes to show when supportPayment is true, and the
     * codes to remove from the full list otherwise.
     */
    private int[] payments;
    /**
     * Starts as CardManager's selected index and becomes 1 whenever a card is picked;
     * onBackPressed returns it as is.
     */
    private int payType;
    private String city;
    private String country;
    private List<CardBean> cards;

    private AppToolbar toolbar;
    private RecyclerView recyclerView;
    private PaymentSelectAdapter paymentAdapter;
    private List<PaymentItem> paymentItems;

    private WalletBean wallet;
    private CardBean selectedCard;
    public boolean buyWealth = false;
    private boolean supportPayment, paymentVisible, buyMember;
    private String evidenceType = "";
    private String cardNo;
    private double payMoney;

    private String currencyUnit = "";
    private String currencySymbol = "";
    protected TextView tipsView;
    /**
     * Stays 0 when no contact is present, so the default card is then saved and looked up under
     * "0".
     */
    private int userId = 0;

    /**
     * Any broadcast with action "com.mirilia.card" and a non-null card extra makes that card the
     * selection with pay type 1, then closes the screen with a result.
     */
    private BroadcastReceiver cardReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mirilia.card")) {
                CardBean cardBean = (CardBean) intent.getSerializableExtra(cardKey);
                if (cardBean != null) {
                    selectedCard = cardBean;
                    payType = 1;
                    onBackPressed();
                }
            }
        }
    };

    public static boolean getUsRegionPayEnabled(){
        return usRegionPayEnabled;
    }

    public static boolean getSmallAmountEnabled(){
        return smallAmountEnabled;
    }
    public static void setSmallAmountEnabled(boolean enabled){
        smallAmountEnabled = enabled;
    }
    public static void setUsRegionPayEnabled(boolean enabled){
        usRegionPayEnabled = enabled;
    }



    public static boolean getCardsUnrestricted(){
        return cardsUnrestricted;
    }

    public static void setCardsUnrestricted(boolean unrestricted){
        cardsUnrestricted = unrestricted;
    }

    /**
     * Instance accessors over a static field, so every instance shares the value.
     */
    public boolean getWalletEnabled() { return walletEnabled; }

    public void setWalletEnabled(boolean _walletEnabled) {
        walletEnabled = _walletEnabled;
    }

    /**
     * Same as the full overload, with buyMember false.
     */
    public static final void startPayment(final Activity a, final int actionCode,
                                          String currencySymbol, String currencyUnit, double money, boolean module_payindex,
                                          int[] output_index, boolean paymentVisibiliy, CardBean card, String evidenceType,
                                          boolean buyWealth) {
        startPayment(a, actionCode, currencySymbol, currencyUnit, money, module_payindex, output_index,
                paymentVisibiliy, false, card, evidenceType, buyWealth);
    }

    /**
     * Same as the full overload, with buyMember and buyWealth false.
     */
    public static final void startPayment(final Activity a, final int actionCode,
                                          String currencySymbol, String currencyUnit, double money, boolean module_payindex,
                                          int[] output_index, boolean paymentVisibiliy, CardBean card, String evidenceType) {
        startPayment(a, actionCode, currencySymbol, currencyUnit, money, module_payindex, output_index,
                paymentVisibiliy, false, card, evidenceType, false);
    }

    public static final void startPayment(final Activity a, final int actionCode,
                                          String currencySymbol, String currencyUnit, double money, boolean module_payindex,
                                          int[] output_index, boolean paymentVisibiliy, boolean buyMember, CardBean card, String evidenceType,
                                          boolean buyWealth) {
        // module_payindex becomes supportPayment and output_index becomes payments. The screen is
        // launched for a result, so the caller receives the choice in onActivityResult under
        // actionCode.
        Intent intent = new Intent(a, SelectPaymentDialogActivity.class);
        Bundle b = new Bundle();
        b.putIntArray(paymentKey, output_index);
        b.putSerializable(cardKey, card);
        b.putString(evidenceTypeKey, evidenceType);
        b.putDouble(payMoneyKey, money);
        b.putString(currencyUnitKey, currencyUnit);
        b.putString(currencySymbolKey, currencySymbol);
        b.putBoolean(supportPaymentKey, module_payindex);
        b.putBoolean(buyMemberKey, buyMember);
        b.putBoolean(paymentVisibilityKey, paymentVisibiliy);
        b.putBoolean(buyWealthKey, buyWealth);
        intent.putExtras(b);
        a.startActivityForResult(intent, actionCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment);

        // The receiver is registered here and unregistered in onDestroy, as is the CardManager
        // listener, so both pairs of calls must stay matched.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mirilia.card");
        this.registerReceiver(this.cardReceiver, intentFilter);

        CardManager.getInstance().addCardListener(this);
        payType = CardManager.getInstance().getSelectedIndex();

        // country is compared with "United States" when the pay-later row is considered.
        Map<String, String> infos = LocationUtils.getLocationInfo(this);
        city = infos.get("City");
        country = infos.get("Country");

        // The order matters: setupList needs both the extras and the RecyclerView that initViews
        // finds.
        loadExtras();
        initViews();
        setupList();
    }

    private void loadExtras() {
        // Expects the extras bundle built by startPayment. A missing boolean defaults to false,
        // except paymentVisible, which defaults to true; a missing amount defaults to 0.
        Bundle b = getIntent().getExtras();
        buyWealth = b.getBoolean(buyWealthKey, false);
        buyMember = b.getBoolean(buyMemberKey, false);
        supportPayment = b.getBoolean(supportPaymentKey, false);
        paymentVisible = b.getBoolean(paymentVisibilityKey, true);
        payments = b.getIntArray(paymentKey);
        payMoney = b.getDouble(payMoneyKey, 0);
        selectedCard = (CardBean) b.getSerializable(cardKey);

        // When the caller passes no card, the card saved as default for the current user id is
        // used.
        if (selectedCard == null) {
            if (CSConstants.contact != null) {
                userId = CSConstants.contact.getUid();
            }
            selectedCard = CardManager.getInstance().getDefaultCard(
                    this, userId + "");
        }

        currencyUnit = b.getString(currencyUnitKey);
        currencySymbol = b.getString(currencySymbolKey);
        evidenceType = b.getString(evidenceTypeKey);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rc_activity_selelct_payment);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_select_payment);
        tipsView = (TextView) findViewById(R.id.rc_activity_selelct_payment_tips);
        // The toolbar back button goes through onBackPressed, so a result is set before finishing.
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onTitleClick() {
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    private void setupList() {
        if (CSConstants.contact != null) {
            userId = CSConstants.contact.getUid();
        }

        // The wallet is looked up by the currency unit taken from the extras.
        wallet = CardManager.getInstance().getWalletByCurrency(currencyUnit);
        cardNo = CardManager.getInstance().getDefaultCardId(this, userId + "");
        cards = CardManager.getInstance().getCards();

        paymentItems = new ArrayList<>();

        // The adapter holds the same list that addPaymentItem appends to, so the rows appear after
        // the notifyDataSetChanged call below.
        paymentAdapter = new PaymentSelectAdapter(this, paymentItems);
        paymentAdapter.setListener(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(paymentAdapter);

        // supportPayment decides whether payments lists the codes to show or the codes to exclude.
        if (supportPayment) {
            addPaymentItems(payments);
        } else {
            computeAvailablePayments(payments);
        }
        paymentAdapter.notifyDataSetChanged();
    }

    /**
     * Starts from every known code and zeroes the first match of each excluded code. Excluding {4,
     * 3} leaves {11, 10, 0, 1, 0, 5, 2}; the zeros, like 11, 5 and 2, match no case in
     * addPaymentItem and so add no row.
     */
    private void computeAvailablePayments(int[] excludePayments) {
        // all payment types; excluded ones are zeroed out
        int[] result = new int[]{11, 10, 4, 1, 3, 5, 2};

        if (excludePayments != null && excludePayments.length > 0) {
            for (int p: excludePayments) {
                for (int i = 0; i < result.length; i++) {
                    if (p == result[i]) {
                        result[i] = 0;
                        break;
                    }
                }
            }
        }
        addPaymentItems(result);
    }

    private void addPaymentItems(int[] paymentItems) {
        // Scans the payments field, not the parameter, for code 11 before any row is built,
        // because cases 1, 4 and 10 read walletEnabled.
        if (payments != null) {
            for (int p : payments) {
                if (p == 11) {
                    walletEnabled = true;
                    paymentAdapter.setShowAddPrompt(walletEnabled);
                }
            }
        }

        // The int array parameter shadows the paymentItems list field, while addPaymentItem
        // appends to the field.
        if (paymentItems != null && paymentItems.length > 0) {
            for (int p : paymentItems) {
                addPaymentItem(p);
            }
        }
    }

    /**
     * Turns one type code into zero or more rows; a code without a case adds nothing.
     */
    private void addPaymentItem(int type) {
        switch (type) {
            case 1:
                // Adds one row per card. A zero or negative amount puts every card in the
                // three-argument form with 1. With a positive amount, the wallet enabled and cards
                // restricted, only cards whose type is null, empty or "debit" get the plain form.
                if (cards != null && cards.size() > 0) {
                    for (CardBean c : cards) {
                        if (payMoney > 0) {
                            if (walletEnabled) {
                                if (cardsUnrestricted) {
                                    paymentItems.add(new PaymentItem(1, c));
                                } else {
                                    if (c.getCard_type() == null) {
                                        paymentItems.add(new PaymentItem(1, c));
                                    } else if (c.getCard_type().equals("")) {
                                        paymentItems.add(new PaymentItem(1, c));
                                    } else if (c.getCard_type().equals("debit")) {
                                        paymentItems.add(new PaymentItem(1, c));
                                    } else {
                                        paymentItems.add(new PaymentItem(1, 1, c));
                                    }
                                }
                            } else {
                                paymentItems.add(new PaymentItem(1, c));
                            }

                        } else {
                            paymentItems.add(new PaymentItem(1, 1, c));
                        }
                    }
                }
                break;
            case 4:

                // The wallet row needs restricted cards, no membership purchase, and either a
                // wealth purchase or a disabled wallet flag. It goes to section 1 when the amount
                // exceeds the balance, for example 25 against a balance of 20.
                if (!cardsUnrestricted && (buyWealth || !walletEnabled) && !buyMember) {
                    if (wallet != null) {
                        PaymentItem paymentItem = new PaymentItem(4, wallet);
                        if (payMoney > wallet.getBalance()) {
                            paymentItem.setSection(1);
                        }
                        paymentItems.add(paymentItem);
                    }
                }
                break;
            case 3:
                paymentItems.add(new PaymentItem(3, ""));
                break;
            case 10:
                // Shown only with the wallet flag off, the region flag on, the location in the
                // United States and CardManager.isPayLater() true.
                if( !walletEnabled && usRegionPayEnabled && country.equals("United States") ){
                    if(CardManager.isPayLater()){
                        PaymentItem item = new PaymentItem(10, "");
                       String strCreditLimit =  CardManager.getPayCountryCode();
                        // A null limit counts as 0, so any positive amount then lands in section
                        // 1.
                        if(strCreditLimit == null){
                            strCreditLimit = "0";
                        }
                        float avilableCredit = Float.parseFloat(strCreditLimit);
                        // Any of three checks moves the row to section 1: an amount above the
                        // limit, an amount under 25 with smallAmountEnabled, or source type 0 or
                        // 3. The text shows the limit as a float, so "150" displays as "150.0".
                        if(payMoney > avilableCredit){
                            item.setSection(1);
                        }
                        if( payMoney < 25 && smallAmountEnabled){
                            item.setSection(1);
                        }
                        if(CardManager.getSourceType() == 0 || CardManager.getSourceType() == 3){
                            item.setSection(1);
                        }
                        item.setText(avilableCredit+"");
                        paymentItems.add(item);
                    }

                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared flag, so the next launch enables the wallet only when its codes
        // include 11 again.
        walletEnabled = false;
        CardManager.getInstance().removeCardListener(this);
        unregisterReceiver(this.cardReceiver);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests cards when none are loaded; the new data arrives through onCardsChanged.
        if (ValidationUtils.isEmpty(CardManager.getInstance().getCards())) {
            CardManager.getInstance().pullCreditCards();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {
        // Back always ends with RESULT_OK carrying the current pay type and card, so leaving this
        // way does not report a cancel to the caller.
        Intent intent = new Intent();
        intent.putExtra(payTypeKey, payType);
        intent.putExtra(cardKey, selectedCard);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCardsChanged() {
        // Replaces the contents of the cards list in place with CardManager's current cards; rows
        // already built are left as they are.
        cards.clear();
        cards.addAll(CardManager.getInstance().getCards());
    }

    @Override
    public void onSelect(int selectorType, int position) {
        // selectorType is the row's type code; each listed case except 3 sets RESULT_OK with a pay
        // type code and finishes.
        switch (selectorType) {
            case 1 :
                payType = 1;
                // position indexes the same list the adapter shows, and the chosen card is saved
                // as the user's default before returning.
                selectedCard = paymentItems.get(position).getCard();
                CardManager.getInstance().saveDefaultCardId(this, userId + "", selectedCard.getId());
                Intent intent = new Intent();
                intent.putExtra(payTypeKey, payType);
                intent.putExtra(cardKey, selectedCard);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case 2 : {
                selectedCard = null;
                Intent result = new Intent();
                result.putExtra(payTypeKey, 2);
                setResult(Activity.RESULT_OK, result);
                finish();
                break;
            }
            case 4 :
                // The wallet choice returns only the code; selectedCard is neither cleared nor
                // sent.
                Intent ic = new Intent();
                ic.putExtra(payTypeKey, 4);
                setResult(Activity.RESULT_OK, ic);
                finish();
                break;
            case 5 : {
                selectedCard = null;
                Intent result = new Intent();
                result.putExtra(payTypeKey, 5);
                setResult(Activity.RESULT_OK, result);
                finish();
                break;
            }
            case 3 :
                // Case 3 opens an add-card flow and finishes without setting a result, so the
                // caller gets RESULT_CANCELED.
                selectedCard = null;
                // With the wallet flag on, the debit-card flow is used; otherwise a stored
                // password is checked first, or the card form opens directly.
                if ( walletEnabled ) {
                    openPaymentSetup();
                }
                else if (CardManager.getInstance().hasPassword()) {
                    Intent i = new Intent(this, PayPwdCheckActivity.class);
                    i.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD);
                    i.putExtra("PayEvidenceType", evidenceType);
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    finish();
                } else {
                    Intent i = new Intent(this, CreditCardAddActivity.class);
                    i.putExtra(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_PAY_FIRST);
                    i.putExtra("payEvidenceType", evidenceType);
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    finish();
                }
                break;
            case 10 :
                selectedCard = null;
                Intent i = new Intent();
                i.putExtra(payTypeKey, 10);
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Message 0 carries a Map<String, String> that PayResult wraps; other message
                    // codes are ignored.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * With a password set, the check screen opens with the add-debit-card action; otherwise the
     * card form opens with evidence type "temporary" and its own title. Either way this screen
     * then finishes.
     */
    private void openPaymentSetup() {
        if (CardManager.getInstance().hasPassword()) {
            Intent i = new Intent(this, PayPwdCheckActivity.class);
            i.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_DEBIT_CARD);
            startActivity(i);
        } else {
            Intent i = new Intent(this, CreditCardAddActivity.class);
            i.putExtra("payEvidenceType", "temporary");
            i.putExtra(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_PAY_FIRST);
            i.putExtra("titlename", "Add Debit Card");
            startActivity(i);
        }
        overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
        finish();
    }
}
