/*
 * A password-entry screen started for result to confirm a wealth transfer in or out. It reads the
 * amount, balance, type and currency symbol from extras, registers a card broadcast receiver and
 * card and wallet listeners, and requests a wallet pull. refreshPayState then shows the password
 * grid, a not-enough-balance message, or opens the card-add screen when no payment password
 * exists. When the grid reports finished input, the password goes back to the caller in the "pwd"
 * extra with RESULT_OK. onResume and onPause bracket a timed log report of each visible period,
 * and onDestroy undoes each registration made in onCreate.
 */
package com.mirilia.views.activity.wealth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.pay.CardBean;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task.AddressBookDoc;

public class WealthPayDialogActivity extends BaseImageLoadActivity implements View.OnClickListener, CardManager.CardListener, CardManager.WalletListener{

    /**
     * The request code for the card-add screen, matched again in onActivityResult.
     */
    public static final  int REQUEST_ADD_CARD = 101;

    /**
     * Compared with payType in refreshPayState. Any other type leaves the initViews amount text
     * and keeps the grid hidden.
     */
    public static final String TYPE_TRANSFER = "Transfer";
    public static final String TYPE_TRANSFER_OUT = "TransferOut";

    private static final String TAG = WealthPayDialogActivity.class.getSimpleName();

    private TextView titleView;
    private TextView totalMoneyView;
    private TextView discountView;
    private ImageView progressImage;
    private ImageView backButton;
    private GridPasswordView passwordView;
    private RelativeLayout progressLayout;
    private LoadingIndicator loadingView;

    /**
     * start8 writes these extra keys and readExtras reads them, so both sides must use the same
     * names.
     */
    private static final String KEY_PAY_BALANCE = "payBalance";
    private static final String KEY_PAY_MONEY = "payMoney";
    private static final String KEY_PAY_TYPE = "payType";
    public static final String KEY_SYMBOLS = "symbols";

    private double payMoney = 0d;
    private double payBalance = 0d;
    private String payType;
    private String symbols;
    private AddressBookDoc addressBookDoc;
    /**
     * Set at construction and reset on each onResume. onPause reports the time elapsed since then.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * The caller gets the result through its own REQUEST_CODE. On success the data Intent carries
     * the entered password as "pwd".
     */
    public static void start8(Activity activity, String type, String symbols, double payBalance, double payMoney, int REQUEST_CODE) {
        Intent checkIntent = new Intent(activity, WealthPayDialogActivity.class);
        checkIntent.putExtra(KEY_PAY_BALANCE, payBalance);
        checkIntent.putExtra(KEY_PAY_MONEY, payMoney);
        checkIntent.putExtra(KEY_PAY_TYPE, type);
        checkIntent.putExtra(KEY_SYMBOLS, symbols);
        activity.startActivityForResult(checkIntent, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field points at the newest instance. onDestroy clears it only while it still
        // points here.
        instance = this;

        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        IntentFilter cardFilter = new IntentFilter();
        cardFilter.addAction("com.mirilia.card");
        registerReceiver(cardReceiver, cardFilter);
        CardManager.getInstance().addCardListener(this);
        CardManager.getInstance().addWalletListener(this);
        CardManager.getInstance().pullWallets();
        readExtras();
        initViews();
        initListeners();
        // readExtras must run before initViews, which formats payMoney. refreshPayState comes last
        // because it needs both the views and payType.
        refreshPayState();
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the amounts stay 0 and payType stays null. Callers must supply the type,
        // because refreshPayState dereferences it whenever a password exists.
        if (bundle != null) {
            payMoney = bundle.getDouble(KEY_PAY_MONEY);
            payBalance = bundle.getDouble(KEY_PAY_BALANCE);
            payType = bundle.getString(KEY_PAY_TYPE);
            symbols = bundle.getString(KEY_SYMBOLS);
        }
    }

    private void initViews(){
        setContentView(R.layout.activity_wealth_pay_dialog);
        loadingView = new LoadingIndicator(this);
        progressLayout = (RelativeLayout) findViewById(R.id.layout_ay_progress_bar);
        progressLayout.setClickable(false);
        progressImage = (ImageView)findViewById(R.id.img_pay_progress);
        backButton = (ImageView)findViewById(R.id.back_btn);
        titleView = (TextView)findViewById(R.id.title_text);
        titleView.setText(getString(R.string.enter_password));
        totalMoneyView = (TextView)findViewById(R.id.tv_wealth_pay_total_money);
        // The first text is the dot-separated amount. refreshPayState may replace it with the
        // symbol joined to the raw double.
        totalMoneyView.setText(DecimalUtils.formatWithDotSeparator(payMoney));
        passwordView = (GridPasswordView)findViewById(R.id.gv_wealth_pay_pwd);
        passwordView.requestFocus();
        // Kept hidden until refreshPayState decides the grid can be used.
        passwordView.setVisibility(View.GONE);
    }

    private void initListeners(){
        backButton.setOnClickListener(this);
        // setOnClickListener makes the layout clickable again after setClickable(false). Its empty
        // listener then absorbs taps that would otherwise reach views beneath it.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                // The keyboard is hidden before finishing, and the typed password is handed back
                // in the result Intent.
                hideKeyboard(WealthPayDialogActivity.this);
                Intent t = new Intent();
                t.putExtra("pwd", psw);
                setResult(Activity.RESULT_OK, t);
                finish();
            }
        });
    }

    private void refreshPayState() {
        if(CardManager.getInstance().hasPassword()){
            if(payType.equals(TYPE_TRANSFER)){
                // Transfer needs a positive balance at least equal to the amount. Balance 50 and
                // amount 50 show the grid, while balance 0 and amount 0 show the not-enough
                // message. Transfer out skips this check.
                if (payBalance > 0 && payBalance >= payMoney){
                    // Uses the double's default string form: symbol "X" with 10.0 gives "X10.0".
                    totalMoneyView.setText(symbols + payMoney);
                    passwordView.setVisibility(View.VISIBLE);
                }else{
                    totalMoneyView.setText(R.string.balance_not_enough);
                    passwordView.setVisibility(View.GONE);
                }
            }else if (payType.equals(TYPE_TRANSFER_OUT)){
                totalMoneyView.setText(symbols + payMoney);
                passwordView.setVisibility(View.VISIBLE);
            }
        }else {
            totalMoneyView.setText("");
            passwordView.setVisibility(View.GONE);
            // With no password set, the card-add screen opens. onActivityResult reruns
            // refreshPayState on RESULT_OK and finishes this screen otherwise.
            Intent it = new Intent(this, CreditCardAddActivity.class);
            it.putExtra("payEvidenceType", "temporary");
            it.putExtra(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD_FIRST);
            startActivityForResult(it, REQUEST_ADD_CARD);
        }
    }

    private static View getContentView(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View contentView = content.getChildAt(0);
        return contentView;
    }

    /**
     * Hides the soft keyboard using the password grid's window token.
     */
    private void hideKeyboard(Context paramContext) {
        ((InputMethodManager)paramContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
        // Credit cards are pulled only when the cached list is empty.
        if(ValidationUtils.isEmpty(CardManager.getInstance().getCards())){
            CardManager.getInstance().pullCreditCards();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        long endTime = System.currentTimeMillis();
        // The log entry records the user id when a contact is known, plus the start time, end time
        // and their difference.
        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        if(CSConstants.contact != null) {
            logDetail.setUid(CSConstants.contact.getUid());
        }
        logDetail.setTtm(endTime - startTime);
        logDetail.setStm(startTime);
        logDetail.setEtm(endTime);
        LogReporter.report(getApplicationContext(), logDetail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                // Back is ignored while the loading indicator is showing. Otherwise the screen
                // closes with a slide-right animation.
                if (loadingView == null || !loadingView.isShowing()){
                    finish();
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                    SharedPrefs.getBooleanOrDefault(this, String.valueOf(addressBookDoc.getCurrentUid()), true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result from a started screen also ends this one, including leaving card-add
        // without adding anything.
        if(resultCode != RESULT_OK){
            finish();
            return;
        }
        switch (requestCode){
            // Falling through to default here only reaches the break, so no other handling
            // happens.
            case REQUEST_ADD_CARD:
                refreshPayState();
            default:
                break;
        }
    }

    @Override
    public void onCardsChanged() {

    }

    @Override
    public void onWalletsChanged() {
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back key leaves this screen open. Only the back
        // button closes it.
        if (loadingView == null || !loadingView.isShowing()){
            SharedPrefs.getBooleanOrDefault(this, String.valueOf(addressBookDoc.getCurrentUid()), true);
        }
    }

    BroadcastReceiver cardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the serialized "card" extra from the broadcast and returns when it is absent.
            if (intent.getAction().equals("com.mirilia.card")) {
                CardBean screenCard = (CardBean) intent.getSerializableExtra("card");
                if (screenCard == null) return;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters everything onCreate registered. instance is cleared only if it still refers
        // to this screen, so a newer screen's reference survives.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(cardReceiver);
        CardManager.getInstance().removeCardListener(this);
        CardManager.getInstance().removeWalletListener(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    static Activity instance;

    /**
     * On each message it hides loading and, unless finishing, builds an error dialog whose body is
     * msg.obj cast to String and whose OK button dismisses it. It then clears the grid so the
     * password must be typed again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingView.hide();
            if (!isFinishing()) {
                final ConfirmDialog2 dialog = new ConfirmDialog2(WealthPayDialogActivity.this, getResources().getString(R.string.error_message), (String)msg.obj, true, false);
                dialog.setOkButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            passwordView.clearPassword();
        }
    };

}
