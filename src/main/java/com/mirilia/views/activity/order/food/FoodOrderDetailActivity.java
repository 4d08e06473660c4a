/*
 * Shows one food order fetched by id and, while it is unpaid, lets the user pick a tip and pay by
 * card or by pay-later credit. onCreate starts LoadProductTask, whose JSON result reaches
 * orderHandler; that handler fills orderDetail and the views, and the tip tabs then derive
 * tipAmount and payAmount from it. The pay button opens PayDialogActivity directly or first offers
 * pay-later. Results come back through onActivityResult, EventBus card events and the
 * PasswordManager listener, which lead to submitRmsPayCode; it posts the payment and opens the
 * success screen. Several main-thread Handlers carry background results to the UI, and
 * payLaterOpened plus CardManager's static pay-later state decide which pay type each step
 * requests.
 */
package com.mirilia.views.activity.order.food;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.handler.ActivityWeakHandler;
import com.mirilia.holder.CardHolderBean;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.food.FoodItemsBean;
import com.mirilia.model.food.OrderDetailBean;
import com.mirilia.model.food.OrderSuccessBean;
import com.mirilia.model.food.RmsPayCodeBean;
import com.mirilia.model.food.RmsPayCodeReqBean;
import com.mirilia.model.food.TableConstant;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.paylater.UserVeryfyInfoBean;
import com.mirilia.receiver.CardReceiver;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.views.activity.LinkBankAccountActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.pay.credit.CreditCardsActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;
import com.mirilia.views.activity.paylater.ComfirmBankActivity;
import com.mirilia.views.activity.paylater.LinkBankAccountThreeActivity;
import com.mirilia.views.activity.paylater.PaylaterCalculatActivity;
import com.mirilia.views.activity.paylater.PaylaterLowActivity;
import com.mirilia.views.activity.paylater.PaylaterSSNCalculatActivity;
import com.mirilia.views.common.dialog.ExamineFailDialog;
import com.mirilia.views.common.dialog.EnoughBalanceDialog;
import com.mirilia.views.common.dialog.NewPaylaterSuccessDialog;
import com.mirilia.views.common.dialog.LowPaylaterSuccessDialog;
import com.mirilia.views.common.dialog2.DialogUtil;
import com.mirilia.views.common.dialog2.LoadingDialog;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.dialog2.PayLaterWaitDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.food.adapter.OrderDetailAdapter;
import com.mirilia.views.web.PayLaterWebViewActivity;
import com.mirilia.views.web.mall.LoadProductTask;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.task2.LoginTask;
import com.mirilia.webservice.task2.QueryStatusTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestCallback for generic request errors, PasswordManager.PasswordListener so a
 * verified password goes straight on to payment submission, and DialogUtil.DialogActionListener so
 * the wrong-password dialog can send the user back into goPay.
 */
public class FoodOrderDetailActivity extends MangerActivity implements RequestCallback, PasswordManager.PasswordListener, DialogUtil.DialogActionListener {

    private ImageView backButton;
    private RelativeLayout titleLayout;
    private OrderDetailAdapter confirmAdapter;
    private RecyclerView confirmRecyclerView;
    private TextView allPriceText, noteText, orderNumberText, dateTimeText, tipsText, taxText, subTotalText, tableNumberText, orderStatusText;
    /**
     * The order total plus the chosen tip, written only by updateTipAmount. It stays 0 until an
     * unpaid order has loaded. It is the amount handed to every pay dialog and compared against
     * the 25 threshold and the pay-later quota.
     */
    private double payAmount;
    /**
     * The tip as a decimal string such as "2.76", produced by updateTipAmount and sent unchanged
     * in the Tips field of the payment request. It is null until updateTipAmount has run.
     */
    private String tipAmount;
    private TextView tips0Text, tips15Text, tips20Text, tips30Text, tipsNewText;
    private RelativeLayout buttonLayout, tipsLayout, totalLayout, tableLayout, statusTitleLayout, tipsNewLayout;
    private LinearLayout tipSumLayout;
    private View bottomView, datetimeLine, recyLine;
    private Button placeOrderButton;
    /**
     * True between showLoading and hideLoading, mirroring whether the loading indicator is
     * visible.
     */
    boolean loading = false;
    /**
     * Null until orderHandler parses the server reply. updateTipAmount and submitRmsPayCode
     * dereference it, so they may only run after the order has loaded.
     */
    private OrderDetailBean orderDetail;
    private String orderId = "";
    /**
     * Starts at 1, the same index orderHandler applies by default for unpaid non-pickup orders.
     * Because selectTipTab returns early when the index is unchanged, tapping the 15% tab first
     * redraws nothing.
     */
    private int tipIndex = 1;
    private TextView totalPriceText;
    /**
     * Passed as the last argument of PasswordManager.setPassword when a password comes back from
     * the pay dialog.
     */
    private static final int DEFAULT_VALUE = 1;
    private PayLaterWaitDialog progressDialog;
    private CardBean selectedCard;
    private CardReceiver cardReceiver;
    /**
     * Request code for PayDialogActivity. Its results are unpacked in onActivityResult, including
     * the redirect to the payment-type picker.
     */
    private final int REQUEST_PAY = 101;
    /**
     * Set when the user chooses to open pay-later in showPaylaterDialog and cleared again by
     * goPay. While it is true, a card chosen through EventBus is first submitted via LoginTask "7"
     * and payHandler instead of being paid for directly.
     */
    private boolean payLaterOpened = false;
    private ImageView stepOneImage, stepTwoImage, stepThreeImage;
    private View stepOneLine, stepTwoLine;
    private TextView statusText, timeText;
    private LoadingDialog waitDialog;
    /**
     * Message codes understood by waitHandler; any other code reaching it is ignored.
     */
    private final int MSG_DISMISS_WAIT = 12312;
    private final int MSG_SHOW_WAIT = 123123;
    /**
     * Toggles waitDialog on the main thread, so code on any thread can show or hide it just by
     * posting MSG_SHOW_WAIT or MSG_DISMISS_WAIT.
     */
    private ActivityWeakHandler waitHandler = new ActivityWeakHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_WAIT:
                    waitDialog.show();
                    break;
                case MSG_DISMISS_WAIT:
                    waitDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Current address-book uid, converted to a string key whenever the default card is looked up.
     */
    private int addressBookIndex;
    /**
     * Receives the result of LoginTask "7" started in onCardEvent, and dismisses progressDialog
     * for every message. what 0 continues with a card payment for selectedCard. what 1 carries a
     * JSONObject describing the pay-later credit that was granted.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            switch (msg.what) {
                case 0:
                    verifyCardPayment(selectedCard);
                    break;
                case 1:
                    Intent intent = new Intent();
                    // Two broadcasts tell any receivers registered for these actions that the card
                    // and pay-later state changed, before the local CardManager state is updated.
                    intent.setAction("com.mirilia.card");
                    sendBroadcast(intent);
                    Intent intent2 = new Intent();
                    intent2.setAction("patlater_finish");
                    sendBroadcast(intent2);
                    // Marks pay-later as active with source type 1, which goPay needs before it
                    // will choose pay type 10. The quota string is stored with setPayCountryCode
                    // and later parsed back as a number by goPay and the dialogs.
                    CardManager.setPayLater(true);
                    CardManager.setSourceType(1);
                    JSONObject data = (JSONObject) msg.obj;
                    String quota = data.optString("Quota");
                    int isspecial = data.optInt("Special", 0);
                    CardManager.setPayCountryCode(quota);
                    waitHandler.sendEmptyMessage(1003);
                    // Special defaults to 0 when absent, so only an explicit non-zero value shows
                    // the special quota dialog together with its Max value.
                    if (isspecial == 0) {
                        showQuotaDialog(quota);
                    } else {
                        String max = data.optString("Max");
                        showSpecialQuotaDialog(quota, max);
                    }
                    break;
            }

        }
    };
    /**
     * Receives the LoadProductTask result and hides the loading indicator for any message. Only
     * what 1 fills the screen, where msg.obj is a JSONObject whose "data" object maps onto
     * OrderDetailBean.
     */
    private Handler orderHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    JSONObject objectdata = jsonObject.optJSONObject("data");
                    orderDetail = new Gson().fromJson(objectdata.toString(), new TypeToken<OrderDetailBean>() {
                    }.getType());
                    recyLine.setVisibility(View.VISIBLE);
                    // "Pick up" orders get no tips row; every other type shows it, at least until
                    // the checks below.
                    if (orderDetail.getType().equals("Pick up")) {
                        tipsLayout.setVisibility(View.GONE);
                    } else {
                        tipsLayout.setVisibility(View.VISIBLE);
                    }
                    // A table number of "00" replaces the table row with the progress tracker.
                    // Because this check runs after the pickup check, it hides tips whatever the
                    // order type.
                    if (orderDetail.getTableNumber().equals("00")) {
                        tipsLayout.setVisibility(View.GONE);
                        tableLayout.setVisibility(View.GONE);
                        statusTitleLayout.setVisibility(View.VISIBLE);
                        timeText.setText(orderDetail.getPosition_time());
                        // The stages build on each other. "2" highlights step one; "3" also lights
                        // step two and the first connector; "4" lights all three steps and both
                        // connectors. Any other value leaves the layout's default look.
                        switch (orderDetail.getPosition()) {
                            case "2":
                                stepOneImage.setBackground(getResources().getDrawable(R.drawable.mealprocessing_click));
                                break;
                            case "3":
                                stepOneImage.setBackground(getResources().getDrawable(R.drawable.mealprocessing_click));
                                stepTwoImage.setBackground(getResources().getDrawable(R.drawable.waitingforpickup_click));
                                stepOneLine.setBackground(getResources().getDrawable(R.drawable.order_progress_select_bgc));
                                break;
                            case "4":
                                stepOneImage.setBackground(getResources().getDrawable(R.drawable.mealprocessing_click));
                                stepTwoImage.setBackground(getResources().getDrawable(R.drawable.waitingforpickup_click));
                                stepOneLine.setBackground(getResources().getDrawable(R.drawable.order_progress_select_bgc));
                                stepTwoLine.setBackground(getResources().getDrawable(R.drawable.order_progress_select_bgc));
                                stepThreeImage.setBackground(getResources().getDrawable(R.drawable.ordercomplete_click));
                                break;
                        }
                    } else {
                        tableLayout.setVisibility(View.VISIBLE);
                        statusTitleLayout.setVisibility(View.GONE);
                    }
                    // Money fields are shown exactly as the server sent them, behind a "$", with
                    // no rounding or reformatting.
                    allPriceText.setText("$" + orderDetail.getTotal());
                    subTotalText.setText("$" + orderDetail.getGoodTotal());
                    taxText.setText("$" + orderDetail.getTax());
                    tipsText.setText("$" + orderDetail.getTips()); 
                    noteText.setText("Notes: " + orderDetail.getNote());
                    dateTimeText.setText("Date/Time: " + orderDetail.getTime());
                    orderNumberText.setText("Order number: " + orderDetail.getOrder_id());
                    tableNumberText.setText(orderDetail.getTableNumber());
                    orderStatusText.setText(orderDetail.getStatus());
                    confirmAdapter.setItems(orderDetail.getItems());
                    // An unpaid order hides the paid summary and shows the pay controls. Pickup
                    // orders get a zero tip with the picker hidden, while others start at 15%
                    // (index 1). These calls rely on orderDetail having been assigned above.
                    if (orderDetail.getStatus().equals("Unpaid")) {
                        tipsLayout.setVisibility(View.GONE);
                        datetimeLine.setVisibility(View.GONE);
                        totalLayout.setVisibility(View.GONE);
                        bottomView.setVisibility(View.VISIBLE);
                        if (orderDetail.getType().equals("Pick up")) {
                            tipSumLayout.setVisibility(View.GONE);
                            tipsNewLayout.setVisibility(View.GONE);
                            updateTipAmount(0);
                        } else {
                            tipSumLayout.setVisibility(View.VISIBLE);
                            tipsNewLayout.setVisibility(View.VISIBLE);
                            updateTipAmount(1);
                        }
                    } else {
                        // Any status other than "Unpaid" hides the pay button area and shows the
                        // date line and the final total.
                        buttonLayout.setVisibility(View.GONE);
                        datetimeLine.setVisibility(View.VISIBLE);
                        totalLayout.setVisibility(View.VISIBLE);
                    }
                    // Colours the status text for the four known statuses; any other status keeps
                    // the colour from the layout.
                    switch (orderDetail.getStatus()) {
                        case "Paid":
                            orderStatusText.setTextColor(Color.parseColor("#F2A908"));
                            break;
                        case "Complete":
                            orderStatusText.setTextColor(Color.parseColor("#53983D"));
                            break;
                        case "Refunded":
                            orderStatusText.setTextColor(Color.parseColor("#CCCCCC"));
                            break;
                        case "Unpaid":
                            orderStatusText.setTextColor(Color.parseColor("#E44445"));
                            break;
                    }
                    break;
            }

        }
    };
    /**
     * Drives pay-later onboarding from QueryStatusTask results and from its own 1001 polling
     * messages.
     */
    private Handler paylaterHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    JSONObject data1 = (JSONObject) msg.obj;
                    if (data1 != null) {
                        // SsnState defaults to 100 when absent, so only an explicit 0 opens
                        // bank-account linking here.
                        int SsnState = data1.optInt("SsnState", 100);
                        if (SsnState == 0) {
                            Intent intent = new Intent(FoodOrderDetailActivity.this, LinkBankAccountActivity.class);
                            intent.putExtra("isCashier", 2);
                            startActivity(intent);
                        }
                    }
                    break;
                // Polling loop: each tick starts QueryStatusTask and schedules the next tick
                // 15,000 ms later. Ticks therefore fire at 0 s, 15 s, 30 s and so on, until a
                // branch below removes message 1001.
                case 1001:
                    new QueryStatusTask(FoodOrderDetailActivity.this, paylaterHandler).start();
                    paylaterHandler.sendEmptyMessageDelayed(1001, 1000 * 15);
                    break;
                case 1:
                    JSONObject data = (JSONObject) msg.obj;
                    int ssnState = data.optInt("SsnState");
                    String ssnMsg = data.optString("SsnMsg");
                    String creditCardId = data.optString("CreditCardId");
                    CSConstants.setGoToPaylater("3");
                    // optInt defaults to 0, so a reply without SsnState takes the bank-linking
                    // branch. States 0, 1, 3 and 4 link a bank account; 2, 6, 21 and 61 lead to
                    // card setup; 5 offers the payment choice; 7 grants a quota; 62 opens the SSN
                    // calculator. Any other value only sets GoToPaylater.
                    switch (ssnState) {
                        case 1:
                        case 0:
                        case 3:
                        case 4:
                            progressDialog.dismiss();
                            paylaterHandler.removeMessages(1001);
                            CSConstants.setGoToPaylater("3");
                            Intent intent1 = new Intent(FoodOrderDetailActivity.this, LinkBankAccountActivity.class);
                            intent1.putExtra("isCashier", 2);
                            startActivity(intent1);
                            break;
                        case 2:
                        case 6:
                        case 21:
                        case 61:
                            progressDialog.dismiss();
                            // When CreditCardId is "0", the screen depends on stored cards and
                            // password. No cards and no payment password opens add-card for result
                            // 131413. No cards but a password opens the password check with the
                            // pay-later add-card action. Existing cards open the card list. These
                            // four states leave any scheduled 1001 poll in place.
                            if (creditCardId.equals("0")) {
                                if (CardManager.getInstance().getCards() == null || CardManager.getInstance().getCards().size() <= 0) {
                                    if (!CardManager.getInstance().hasPassword()) {
                                        Intent intent = new Intent(FoodOrderDetailActivity.this, CreditCardAddActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD_FIRST);
                                        intent.putExtra("add_card_source", "1");
                                        intent.putExtra("paylater", 1);
                                        intent.putExtra("isCashier", 2);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 131413);
                                    } else {
                                        Intent intent = new Intent(FoodOrderDetailActivity.this, PayPwdCheckActivity.class);
                                        intent.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD_PAYLATER);
                                        intent.putExtra("add_card_source", "1");
                                        intent.putExtra("paylater", 1);
                                        intent.putExtra("isCashier", 2);
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(FoodOrderDetailActivity.this, CreditCardsActivity.class);
                                    intent.putExtra("paylater", 1);
                                    intent.putExtra("isCashier", 2);
                                    startActivity(intent);
                                }
                            } else {
                                // With a non-"0" CreditCardId, only state 61 opens a further
                                // screen; states 2, 6 and 21 just dismiss the progress dialog.
                                if (ssnState == 61) {
                                    Intent intent3 = new Intent(FoodOrderDetailActivity.this, PaylaterLowActivity.class);
                                    intent3.putExtra("isCashier", 2);
                                    startActivity(intent3);
                                }
                            }
                            break;
                        // State 5 stops polling and lets the user choose how to pay.
                        case 5:
                            paylaterHandler.removeMessages(1001);
                            progressDialog.dismiss();
                            showPayChoiceDialog();
                            break;
                        // Same quota handling as payHandler's what 1, but without sending the two
                        // broadcasts.
                        case 7:
                            progressDialog.dismiss();
                            paylaterHandler.removeMessages(1001);
                            CardManager.setPayLater(true);
                            CardManager.setSourceType(1);
                            String quota = data.optString("Quota");
                            int isspecial = data.optInt("Special", 0);
                            CardManager.setPayCountryCode(quota);
                            if (isspecial == 0) {
                                showQuotaDialog(quota);
                            } else {
                                String max = data.optString("Max");
                                showSpecialQuotaDialog(quota, max);
                            }
                            break;
                        // Passes the card bean held statically in CSConstants on to the SSN
                        // calculator, together with ssn_state 2.
                        case 62:
                            paylaterHandler.removeMessages(1001);
                            progressDialog.dismiss();
                            Intent intent4 = new Intent(FoodOrderDetailActivity.this, PaylaterSSNCalculatActivity.class);
                            intent4.putExtra("ssn_state", 2);
                            intent4.putExtra("isCashier", 2);
                            intent4.putExtra("bean", CSConstants.getCardBean());
                            startActivity(intent4);
                            break;
                    }
                    break;
            }

        }
    };
    /**
     * Codes resultHandler uses to hide or show waitDialog, kept apart from its 0 and 100 result
     * codes.
     */
    private final int MSG_HIDE_LOADING = 300;
    private final int MSG_SHOW_LOADING = 1000;
    /**
     * Public and never reassigned in this class after construction. resultHandler's case 100 reads
     * its ssn, plaid and account states to pick the next screen.
     */
    public UserVeryfyInfoBean userVerifyInfo = new UserVeryfyInfoBean();
    
    /**
     * Main-thread handler for payment submission and LoginTask "1" outcomes. 300 and 1000 hide or
     * show waitDialog, 0 reports a failure, and 100 routes the user on to pay-later verification.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_LOADING:
                    waitDialog.dismiss();
                    break;
                case MSG_SHOW_LOADING:
                    waitDialog.show();
                    break;
                // what 0 arrives both from a payment reply whose Result is not 1, carrying the
                // server's message text, and from onFailure2.
                case 0:
                    waitDialog.dismiss();
                    // a failed request sends this without a message text
                    if (msg.obj != null) {
                        ToastUtils.showToast(FoodOrderDetailActivity.this, msg.obj.toString());
                    }
                    break;
                // If ssn_state is 0, the pay-later confirmation web page opens. Otherwise
                // plaid_state 5 leads to bank linking when account_state is 0, or to bank
                // confirmation with the account number. Any other plaid_state above 1 opens the
                // calculator, and 0 or 1 does nothing beyond dismissing the dialog.
                case 100:
                    waitDialog.dismiss();
                    if (userVerifyInfo.getSsn_state() == 0) {
                        PayLaterWebViewActivity.startActivity(FoodOrderDetailActivity.this, "https://pay.example/web_app.php?m=App&a=payLaterConfirm", "Paylater");
                    } else {
                        if (userVerifyInfo.getPlaid_state() == 5) {
                            if (userVerifyInfo.getAccount_state() == 0) {
                                Intent intent = new Intent(FoodOrderDetailActivity.this, LinkBankAccountThreeActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(FoodOrderDetailActivity.this, ComfirmBankActivity.class);
                                intent.putExtra("account", userVerifyInfo.getAccount_number());
                                startActivity(intent);
                            }
                        } else if (userVerifyInfo.getPlaid_state() > 1) {
                            Intent intent = new Intent(FoodOrderDetailActivity.this, PaylaterCalculatActivity.class);
                            intent.putExtra("plaid_state", userVerifyInfo.getPlaid_state());
                            startActivity(intent);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * The only request code onNetErro and onDataParseErro react to; errors for other codes are
     * ignored.
     */
    private final int REQUEST_NET = 302;

    /**
     * 1.显示网络加载
     */
    public void showLoading() {
        loading = true;
        loadingView.show();
        // A clickable layout consumes taps, so views beneath it don't react while loading;
        // hideLoading undoes this.
        loadingLayout.setClickable(true);
    }

    /**
     * 2.隐藏网络加载
     */
    public void hideLoading() {
        loading = false;
        loadingView.hide();
        loadingLayout.setClickable(false);
    }

    /**
     * Both are created in bindViews, so showLoading and hideLoading throw a NullPointerException
     * if they are called before bindViews has run.
     */
    private LoadingIndicator loadingView;
    private LinearLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_order_detail);
        PasswordManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        orderId = getIntent().getStringExtra("id");
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setColor(this, Color.parseColor("#ffffff"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // bindViews must come before showLoading because it creates loadingView. LoadProductTask
        // then reports to orderHandler, passing orderId unchanged even if the extra was missing.
        bindViews();
        showLoading();
        new LoadProductTask(this, orderHandler, orderId).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelectPaymentDialogActivity.setUsRegionPayEnabled(false);
        SelectPaymentDialogActivity.setSmallAmountEnabled(false);
        PasswordManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardEvent(CardHolderBean event) {
        selectedCard = event.getCard();
        if (event.getCard() != null) {
            if (payLaterOpened) {
                progressDialog.show();
                new LoginTask(FoodOrderDetailActivity.this, payHandler, "7", selectedCard.getId()).start();
            } else {
                verifyCardPayment(event.getCard());
            }
        }
    }

    /**
     * Skips password entry: it shows the wait dialog, forces selected index 1 so submitRmsPayCode
     * uses the card pay way, and submits through onPwdVerifiedSucc(null).
     */
    private void verifyCardPayment(CardBean selectedCard) {
        waitHandler.sendEmptyMessage(MSG_SHOW_WAIT);
        CardManager.getInstance().setSelectedIndex(1);
        onPwdVerifiedSucc(null);
    }

    /**
     * Looks up all views, creates the dialogs and loading indicator, and wires the back button,
     * the tip tabs and the pay button.
     */
    private void bindViews() {
        buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);
        addressBookIndex = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        waitDialog = new LoadingDialog(this);
        progressDialog = new PayLaterWaitDialog(this);
        tips0Text = (TextView) findViewById(R.id.tips_0_tv);
        tips15Text = (TextView) findViewById(R.id.tips_15_tv);
        tips20Text = (TextView) findViewById(R.id.tips_20_tv);
        tips30Text = (TextView) findViewById(R.id.tips_30_tv);
        tipsNewText = (TextView) findViewById(R.id.tips_new_tv);
        bottomView = findViewById(R.id.bottom_view);
        tipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
        datetimeLine = findViewById(R.id.datetime_line);
        totalLayout = (RelativeLayout) findViewById(R.id.total_layout);
        tipSumLayout = (LinearLayout) findViewById(R.id.tip_sum_layout);
        tipsNewLayout = (RelativeLayout) findViewById(R.id.tips_new_layout);
        placeOrderButton = (Button) findViewById(R.id.place_order_button);
        totalPriceText = (TextView) findViewById(R.id.t_price_tv);
        recyLine = findViewById(R.id.recy_line);

        stepOneLine = findViewById(R.id.view1);
        stepTwoLine = findViewById(R.id.view2);
        stepThreeImage = (ImageView) findViewById(R.id.img3);
        stepOneImage = (ImageView) findViewById(R.id.img1);
        stepTwoImage = (ImageView) findViewById(R.id.img2);
        statusText = (TextView) findViewById(R.id.status_tv);
        timeText = (TextView) findViewById(R.id.time_tv);
        statusTitleLayout = (RelativeLayout) findViewById(R.id.status_tital_layout);
        tableLayout = (RelativeLayout) findViewById(R.id.table_layout);
        loadingView = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        backButton = (ImageView) findViewById(R.id.back_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams ap = (RelativeLayout.LayoutParams) titleLayout
                .getLayoutParams();
        // Onscreen content is laid out under the status bar, so the title is pushed down by the
        // bar's height.
        ap.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(ap);
        allPriceText = (TextView) findViewById(R.id.all_price_tv);
        noteText = (TextView) findViewById(R.id.note_tv);
        orderNumberText = (TextView) findViewById(R.id.order_number_tv);
        dateTimeText = (TextView) findViewById(R.id.datetime_tv);
        tipsText = (TextView) findViewById(R.id.tips_tv);
        taxText = (TextView) findViewById(R.id.tax_tv);
        subTotalText = (TextView) findViewById(R.id.sub_total_tv);
        tableNumberText = (TextView) findViewById(R.id.text_table_number);
        orderStatusText = (TextView) findViewById(R.id.order_status_tv);
        confirmRecyclerView = (RecyclerView) findViewById(R.id.confirm_recyclerview);
        // The adapter starts with no items; orderHandler supplies them once the order has loaded.
        confirmAdapter = new OrderDetailAdapter(this, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        confirmRecyclerView.setAdapter(confirmAdapter);
        confirmRecyclerView.setLayoutManager(layoutManager);
        // Each tab restyles itself and then recomputes the amounts. Tabs 0, 15, 20 and 30 map to
        // indices 0 through 3.
        tips0Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTipTab(0);
                updateTipAmount(0);
            }
        });
        tips15Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTipTab(1);
                updateTipAmount(1);
            }
        });
        tips20Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTipTab(2);
                updateTipAmount(2);
            }
        });
        tips30Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTipTab(3);
                updateTipAmount(3);
            }
        });
        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If pay-later is already active, payment starts at once. Otherwise amounts up to
                // 25.0 go straight to payment and larger ones first offer pay-later. For example,
                // 25.00 pays directly while 25.01 shows the pay-later sheet.
                if (CardManager.isPayLater()) {
                    goPay();
                } else {
                    if (payAmount <= 25.0) {
                        goPay();
                    } else {
                        showPaylaterDialog();
                    }
                }
            }
        });
    }

    /**
     * Highlights tip tab x and remembers it in tipIndex; selecting the current tab again does
     * nothing.
     */
    private void selectTipTab(int x) {
        if (x == tipIndex) return;
        else {
            tipIndex = x;
            // All four tabs are reset before one is highlighted, so an index outside 0 to 3 leaves
            // every tab unhighlighted.
            tips0Text.setBackgroundColor(Color.TRANSPARENT);
            tips15Text.setBackgroundColor(Color.TRANSPARENT);
            tips20Text.setBackgroundColor(Color.TRANSPARENT);
            tips30Text.setBackgroundColor(Color.TRANSPARENT);
            tips0Text.setTextColor(Color.parseColor("#666666"));
            tips15Text.setTextColor(Color.parseColor("#666666"));
            tips20Text.setTextColor(Color.parseColor("#666666"));
            tips30Text.setTextColor(Color.parseColor("#666666"));
            switch (x) {
                case 0:
                    tips0Text.setBackground(getResources().getDrawable((R.drawable.tip_bgc)));
                    tips0Text.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 1:
                    tips15Text.setBackground(getResources().getDrawable((R.drawable.tip_bgc)));
                    tips15Text.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 2:
                    tips20Text.setBackground(getResources().getDrawable((R.drawable.tip_bgc)));
                    tips20Text.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 3:
                    tips30Text.setBackground(getResources().getDrawable((R.drawable.tip_bgc)));
                    tips30Text.setTextColor(Color.parseColor("#ffffff"));
                    break;
            }
        }
    }

    /**
     * The tip base is total minus tax; the tip is round(base × rate × 100) / 100, which payAmount
     * then combines with the total through DecimalUtils.add4. For total "20.00" and tax "1.60" the
     * base is 18.4: 15% gives 2.76, 20% gives 3.68, 30% gives 5.52. Index 0 ignores the base.
     * Non-numeric totals make parseDouble throw NumberFormatException.
     */
    private void updateTipAmount(int x) {
        double count_tip = Double.parseDouble(orderDetail.getTotal()) - Double.parseDouble(orderDetail.getTax());
        switch (x) {
            case 0:
                tipsText.setText("$0");
                tipAmount = "0";
                payAmount = DecimalUtils.add4(Double.parseDouble(orderDetail.getTotal()), (Double.parseDouble(tipAmount)));
                totalPriceText.setText("$" + payAmount);
                tipsNewText.setText("$" + tipAmount);
                break;
            case 1:
                // Appending "" to a double gives strings such as "3.0" for whole amounts, and that
                // exact text is what gets displayed and sent.
                tipAmount = Math.round(count_tip * 0.15 * 100) / 100.0 + "";
                tipsText.setText("$" + tipAmount);
                payAmount = DecimalUtils.add4(Double.parseDouble(orderDetail.getTotal()), (Double.parseDouble(tipAmount)));
                totalPriceText.setText("$" + payAmount);
                tipsNewText.setText("$" + tipAmount);
                break;
            case 2:
                tipAmount = Math.round(count_tip * 0.20 * 100) / 100.0 + "";
                tipsText.setText("$" + tipAmount);
                payAmount = DecimalUtils.add4(Double.parseDouble(orderDetail.getTotal()), (Double.parseDouble(tipAmount)));
                totalPriceText.setText("$" + payAmount);
                tipsNewText.setText("$" + tipAmount);
                break;
            case 3:
                tipAmount = Math.round(count_tip * 0.30 * 100) / 100.0 + "";
                tipsText.setText("$" + tipAmount);
                payAmount = DecimalUtils.add4(Double.parseDouble(orderDetail.getTotal()), (Double.parseDouble(tipAmount)));
                totalPriceText.setText("$" + payAmount);
                tipsNewText.setText("$" + tipAmount);
                break;
        }
    }

    /**
     * A bottom sheet with three actions. Close only dismisses it. Open pay-later sets
     * payLaterOpened, shows progress and queries status into paylaterHandler. Decline pays
     * normally through goPay.
     */
    private void showPaylaterDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_paylater_open, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width sheet sized to its
        // content.
        window.setLayout(-1, -2);
        dialog.show();
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.open_paylater_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payLaterOpened = true;
                dialog.dismiss();
                progressDialog.show();
                new QueryStatusTask(FoodOrderDetailActivity.this, paylaterHandler).start();
            }
        });
        view.findViewById(R.id.thank_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goPay();
            }
        });
    }

    /**
     * Shown after pay-later state 5. OK starts LoginTask "1" into resultHandler and opens the pay
     * dialog at once. Pay type 10 needs only pay-later plus a quota of at least payAmount, with no
     * 25 minimum or source-type check. With quota "50" and payAmount 22, this gives 10 where goPay
     * would give 1.
     */
    private void showPayChoiceDialog() {
        final ExamineFailDialog examineFailDialog = new ExamineFailDialog(this);
        if (!isFinishing()) {
            examineFailDialog.show();
            examineFailDialog.setOkButton(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new LoginTask(FoodOrderDetailActivity.this, resultHandler, "1", "").start();
                    if (CardManager.isPayLater()) {
                        // A null stored quota counts as "0"; a non-numeric one throws
                        // NumberFormatException.
                        float quato = Float.parseFloat(CardManager.getPayCountryCode() == null ? "0" : CardManager.getPayCountryCode());
                        if (quato >= payAmount) {
                            PayDialogActivity.startPayDialog(FoodOrderDetailActivity.this, REQUEST_PAY, "$", "USD", payAmount, 10);
                        } else {
                            PayDialogActivity.startPayDialog(FoodOrderDetailActivity.this, REQUEST_PAY, "$", "USD", payAmount, 1);
                        }
                    } else {
                        PayDialogActivity.startPayDialog(FoodOrderDetailActivity.this, REQUEST_PAY, "$", "USD", payAmount, 1);
                    }
                    examineFailDialog.dismiss();
                }
            });
            examineFailDialog.setDismissButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    examineFailDialog.dismiss();
                }
            });
        }
    }

    private void showQuotaDialog(final String quotaData) {
        // The quota is truncated to an int, so "99.9" becomes 99. With payAmount 99.5 the OK
        // button then shows the pay notice instead of clicking the pay button again.
        final int quota = (int) Double.parseDouble(quotaData);
        final NewPaylaterSuccessDialog quotaDialog = new NewPaylaterSuccessDialog(this, quota + "");
        if (!isFinishing()) {
            quotaDialog.show();
            quotaDialog.setOkButton("", kankan.wheel.R.color.white, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (quota >= payAmount) {
                        // Re-clicking the pay button reuses its branching; now that pay-later is
                        // active, it goes to goPay.
                        placeOrderButton.performClick();
                    } else {
                        showPayNoticeDialog();
                    }
                    quotaDialog.dismiss();

                }
            });
            quotaDialog.setCancelButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quotaDialog.dismiss();
                }
            });
        }
    }

    /**
     * 提示支付框
     */
    private void showPayNoticeDialog() {
        // OK opens the pay dialog using the same quota rule as showPayChoiceDialog; cancel only
        // dismisses.
        final EnoughBalanceDialog payNoticeDialog = new EnoughBalanceDialog(this);
        if (!isFinishing()) {
            payNoticeDialog.show();
            payNoticeDialog.setOkButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CardManager.isPayLater()) {
                        float quato = Float.parseFloat(CardManager.getPayCountryCode() == null ? "0" : CardManager.getPayCountryCode());
                        if (quato >= payAmount) {
                            PayDialogActivity.startPayDialog(FoodOrderDetailActivity.this, REQUEST_PAY, "$", "USD", payAmount, 10);
                        } else {
                            PayDialogActivity.startPayDialog(FoodOrderDetailActivity.this, REQUEST_PAY, "$", "USD", payAmount, 1);
                        }
                    } else {
                        PayDialogActivity.startPayDialog(FoodOrderDetailActivity.this, REQUEST_PAY, "$", "USD", payAmount, 1);
                    }
                    payNoticeDialog.dismiss();
                }
            });
            payNoticeDialog.setDismissButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payNoticeDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_PAY:
                    if (data != null) {
                        if (data.getBooleanExtra("to_select_pay_type", false)) {
                            // This sub-flag calls this method again with a synthetic 1413 result
                            // carrying paytype 5. That reopens the pay dialog with type 5 without
                            // showing the picker.
                            if (data.getBooleanExtra("toWechatPay", false)) {
                                Intent intent = new Intent();
                                intent.putExtra("paytype", 5);
                                onActivityResult(1413, RESULT_OK, intent);

                            } else {
                                // Turns on three static flags before opening the picker with
                                // request 1413, the default card for addressBookIndex and the
                                // "temporary" evidence type. onDestroy resets two of them.
                                SelectPaymentDialogActivity.setCardsUnrestricted(true);
                                SelectPaymentDialogActivity.setUsRegionPayEnabled(true);
                                SelectPaymentDialogActivity.setSmallAmountEnabled(true);
                                if (CardManager.isPayLater()) {
                                    SelectPaymentDialogActivity.startPayment(this, 1413, "$", "USD", payAmount, false, new int[]{
                                    }, false, CardManager.getInstance().getDefaultCard(this, addressBookIndex + ""), "temporary");
                                } else {
                                    SelectPaymentDialogActivity.startPayment(this, 1413, "$", "USD", payAmount, false, new int[]{
                                    }, false, CardManager.getInstance().getDefaultCard(this, addressBookIndex + ""), "temporary");
                                       }
                            }
                        } else {
                            // When a new card was added, payment is submitted right away using the
                            // current selected index. Otherwise a non-empty password is passed to
                            // PasswordManager, and this registered listener's onPwdVerifiedSucc or
                            // onPwdVerifiedFailed continues the flow. An empty password does
                            // nothing.
                            CardBean defaultCard = (CardBean) data.getSerializableExtra("newCardAdded");
                            if (defaultCard != null) {
                                resultHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                                onPwdVerifiedSucc(null);
                            } else {
                                String pwd = data.getStringExtra("pwd");
                                if (!TextUtils.isEmpty(pwd)) {
                                    resultHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                                    PasswordManager.getInstance().setPassword(pwd, "pay",
                                            "temporary", DEFAULT_VALUE);
                                }
                            }
                        }
                    }
                    break;
                case 1413:
                    // paytype defaults to 1 and becomes the selected index, which submitRmsPayCode
                    // maps to a pay way. The pay dialog then reopens with that type.
                    int pay_type = data.getIntExtra("paytype", 1);
                    CardManager.getInstance().setSelectedIndex(pay_type);
                    PayDialogActivity.startPayDialog(this, REQUEST_PAY, "$", "USD", payAmount, pay_type);
                    break;
            }
        }
    }

    /**
     * 显示特需额度权限
     */
    private void showSpecialQuotaDialog(final String quotadata, String max) {
        // Behaves like showQuotaDialog, including the int truncation and the quota check on OK,
        // but also passes Max to the dialog.
        final int quota = (int) Double.parseDouble(quotadata);
        final LowPaylaterSuccessDialog specialQuotaDialog = new LowPaylaterSuccessDialog(this, quota + "", max);
        if (!isFinishing()) {
            specialQuotaDialog.show();
            specialQuotaDialog.setOkButton("", R.color.background, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (quota >= payAmount) {
                        placeOrderButton.performClick();
                    } else {
                        showPayNoticeDialog();
                    }
                    specialQuotaDialog.dismiss();
                }
            });
            specialQuotaDialog.setCancelButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    specialQuotaDialog.dismiss();
                }
            });
        }
    }

    /**
     * Clears payLaterOpened, then picks pay type 10 only when pay-later is active, quota ≥
     * payAmount, payAmount ≥ 25 and source type is 1; otherwise it uses type 1. With quota "100",
     * payAmount 30 gives 10 and payAmount 20 gives 1.
     */
    public void goPay() {
        payLaterOpened = false;
        if (CardManager.isPayLater()) {
            float quato = Float.parseFloat(CardManager.getPayCountryCode() == null ? "0" : CardManager.getPayCountryCode());
            if (quato >= payAmount && payAmount >= 25 && CardManager.getSourceType() == 1) {
                PayDialogActivity.startPayDialog(this, REQUEST_PAY, "$", "USD", payAmount, 10);
            } else {
                PayDialogActivity.startPayDialog(this, REQUEST_PAY, "$", "USD", payAmount, 1);
            }
        } else {
            PayDialogActivity.startPayDialog(this, REQUEST_PAY, "$", "USD", payAmount, 1);
        }
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onNetErro(int what) {
        if (what == REQUEST_NET) {
            waitDialog.dismiss();
            ToastUtils.showToast(this, R.string.str_common_network_fail);
        }
    }

    @Override
    public void onDataParseErro(int what) {
        // Same filtering as onNetErro, but shows a data-parse error message instead.
        if (what == REQUEST_NET) {
            waitDialog.dismiss();
            ToastUtils.showToast(this, R.string.data_parse_erro);
        }
    }

    @Override
    public void onSuccesful(int what, ResponseData<?> responseData) {

    }

    @Override
    public void onError(String errorMsg) {
        resultHandler.sendEmptyMessage(MSG_HIDE_LOADING);
        ToastUtils.showToast(this, errorMsg);
    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result) {
        resultHandler.sendEmptyMessage(MSG_HIDE_LOADING);
        if (result != null) {
            DialogUtil.showWrongPasswordDialog(this, result.errorNum, this);
        }
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result) {
        submitRmsPayCode();
    }

    @Override
    public void onPayConfirmed() {
        goPay();
    }

    /**
     * Builds a single RMSQRCODEPAY command for this order and posts it to the active domain's pay
     * URL on a worker thread. On Result 1 it opens the success screen and finishes; other outcomes
     * go to resultHandler as what 0.
     */
    private void submitRmsPayCode() {
        BaseRequestBean request = new BaseRequestBean();
        // The command count is taken from the array length, so adding a name keeps both in step;
        // here it is 1.
        request.setCommandOrder(new String[]{"RMSQRCODEPAY"});
        request.setCommandNum(request.getCommandOrder().length);
        RmsPayCodeReqBean r = new RmsPayCodeReqBean();
        RmsPayCodeBean rmspaycodebean = new RmsPayCodeBean();
        request.setCommand(r);
        rmspaycodebean.setPayEvidenceType("temporary");
        // Selected index 1 pays by card with the default card's customer id, and 10 pays with
        // pay-later and an empty id. Any other index, such as 5 from the 1413 path, leaves pay way
        // and customer id unset.
        switch (CardManager.getInstance().getSelectedIndex()) {
            case 1:
                rmspaycodebean.setPayWay("UnionPay");
                rmspaycodebean.setCustomer_id(CardManager.getInstance().getDefaultCard(this, addressBookIndex + "").getCustomerId());
                break;
            case 10:
                rmspaycodebean.setPayWay("Paylater");
                rmspaycodebean.setCustomer_id("");
                break;
        }
        rmspaycodebean.setPayEvidence(PasswordService.getTemporaryEvidence());
        // The order is identified by its record id. Amount is the order total without the tip, and
        // the tip travels separately as tipAmount.
        rmspaycodebean.setOrderId(orderDetail.getRecord_id());
        rmspaycodebean.setAmount(orderDetail.getTotal());
        rmspaycodebean.setTips(tipAmount);
        r.setPAYLATERREPAY(rmspaycodebean);
        final String json = new Gson().toJson(request);
        // The network call runs off the main thread, so all UI changes after it are posted through
        // resultHandler or come from starting the next activity.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String url = DomainCache.getActiveDomain().getPayUrl().toString();
                HttpClient2.post(url, json, new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject response = new JSONObject(result);
                            JSONObject commandObj = response.optJSONObject("Command");
                            JSONObject dataObj = commandObj.optJSONObject("RMSQRCODEPAY");
                            int Result = dataObj.optInt("Result");
                            // Only Result 1 counts as paid; any other value, including 0 when
                            // Result is absent, shows the server's Message text.
                            if (Result == 1) {
                                resultHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                                OrderSuccessBean sd = new OrderSuccessBean();
                                sd.setOrderNumber(orderDetail.getOrder_id());
                                sd.setTime(orderDetail.getTime());
                                List<FoodItemsBean> itemsBeans = new ArrayList<>();
                                // Each item's name, num and total are copied into the
                                // FoodItemsBean fields the success screen expects.
                                for (int i = 0; i < orderDetail.getItems().size(); i++) {
                                    FoodItemsBean Itemsbean = new FoodItemsBean();
                                    Itemsbean.setGood_Name(orderDetail.getItems().get(i).getName());
                                    Itemsbean.setQty(orderDetail.getItems().get(i).getNum());
                                    Itemsbean.setPrice(orderDetail.getItems().get(i).getTotal());
                                    itemsBeans.add(Itemsbean);
                                }
                                sd.setItems(itemsBeans);
                                Intent intent = new Intent(FoodOrderDetailActivity.this, ConfirmOrderSuccessActivity.class);
                                intent.putExtra("list", sd);
                                // The table number comes from static TableConstant rather than
                                // this order. finish() means Back does not return to the paid
                                // order.
                                intent.putExtra("table", TableConstant.getTableno());
                                intent.putExtra("from", 2);
                                startActivity(intent);
                                finish();
                            } else {
                                Message message = new Message();
                                message.what = 0;
                                message.obj = commandObj.optJSONObject("RMSQRCODEPAY").optString("Message");
                                resultHandler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onStart2() {
                        resultHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        resultHandler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }
}
