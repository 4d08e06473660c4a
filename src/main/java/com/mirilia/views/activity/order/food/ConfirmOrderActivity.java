/*
 * Shows a food order for confirmation, lets the user pick a tip, and submits the order to the
 * server, sometimes after taking payment. Prices, tax rate, table and order source arrive as
 * intent extras in onCreate. initViews derives the rounded tax and the first total, and each tip
 * tap recomputes totalAmount, which every payment path reads. When the "from" extra is 1, the
 * order goes through a pay dialog, and possibly a pay later status check that replies to
 * statusHandler and paymentHandler, before submitOrder posts an RMSORDER command. Any other source
 * posts RMSQRCODEORDER at once. Progress and errors go through orderHandler and waitHandler, and a
 * success opens ConfirmOrderSuccessActivity and finishes this screen.
 */
package com.mirilia.views.activity.order.food;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.mirilia.constant.ManifestConstant;
import com.mirilia.handler.ActivityWeakHandler;
import com.mirilia.holder.CardHolderBean;
import com.mirilia.holder.CardInfoBean;
import com.mirilia.holder.IdNameInfo;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.food.FoodItemsBean;
import com.mirilia.model.food.FoodShopShowBean;
import com.mirilia.model.food.OrderSuccessBean;
import com.mirilia.model.food.RmsOrderBean;
import com.mirilia.model.food.RmsOrderItemsBean;
import com.mirilia.model.food.RmsOrderReqBean;
import com.mirilia.model.food.RmsQROrderReqBean;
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
import com.mirilia.views.common.dialog.EnoughBalanceDialog;
import com.mirilia.views.common.dialog.ExamineFailDialog;
import com.mirilia.views.common.dialog.LowPaylaterSuccessDialog;
import com.mirilia.views.common.dialog.NewPaylaterSuccessDialog;
import com.mirilia.views.common.dialog2.DialogUtil;
import com.mirilia.views.common.dialog2.LoadingDialog;
import com.mirilia.views.common.dialog2.PayLaterWaitDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.food.adapter.FoodItemsAdapter;
import com.mirilia.views.web.PayLaterWebViewActivity;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.task2.LoginTask;
import com.mirilia.webservice.task2.QueryStatusTask;
import com.mirilia.me.utils.StatusBarUtils;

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
 * The activity is its own RequestCallback, PasswordManager listener and DialogUtil action
 * listener, so password checks and wrong-password dialogs report back into this screen. onCreate
 * registers it with PasswordManager and EventBus, and onDestroy removes both registrations.
 */
public class ConfirmOrderActivity extends MangerActivity implements RequestCallback, PasswordManager.PasswordListener, DialogUtil.DialogActionListener {

    /**
     * The four tip buttons map to indexes 0 to 3 in selectTip and updateTipAmount, which stand for
     * 0, 15, 20 and 30 percent of the subtotal.
     */
    private TextView tipZeroText;  //0%tips
    private TextView tipFifteenText; //15%
    private TextView tipTwentyText; //20%
    private TextView tipThirtyText; //30%

    private RecyclerView itemsRecyclerView; //订单列表
    private FoodItemsAdapter itemsAdapter;

    private TextView tableNumberText; //桌号

    private TextView payLabelText;
    private TextView payCurrencyText;
    private TextView payAmountText;

    /**
     * The same list feeds the adapter rows and the items that buildRmsOrder puts into the order,
     * so what is shown matches what is sent.
     */
    private ArrayList<FoodShopShowBean> foodItems; //快餐选购的所有item集合

    /**
     * Only updateTipAmount recomputes it. The place-order threshold, the quota checks and every
     * pay dialog read it, so it must be set before any of those run.
     */
    private double totalAmount; //小费+税费+总价

    /**
     * Rounded to cents once in initViews and then reused for every total and for the tax sent with
     * the order.
     */
    private double taxAmount; //税费金额

    private TextView subTotalText; //食品小计金额

    private TextView tipsText; //小费金额

    private TextView taxText; //税费

    /**
     * Read from the "sumprice" extra, as sumPrice is. Every tip and total figure is based on this
     * value.
     */
    private double subTotal; //小计金额

    private TextView totalPriceText; //总价

    private double sumPrice; //总价

    /**
     * A fraction that is multiplied by the subtotal, e.g. 0.08 on 40.0 gives a tax of 3.2.
     */
    private double taxRate; //税率

    private TextView shopNameText; //店铺名称

    private EditText noteEditText; //备注

    private Button placeOrderButton; //确定下单

    private TextView orderHintText;

    /**
     * Comes from the "from" extra. A value of 1 selects the paid order flow sent as RMSORDER. Any
     * other value, including the default 0, selects a table order sent as RMSQRCODEORDER without
     * payment.
     */
    private int orderSource;

    /**
     * One request code serves every PayDialogActivity launch. onActivityResult handles its results
     * and may open the selector with request 1413, which in turn reopens the pay dialog with this
     * code.
     */
    private static final int PAY_REQUEST_CODE = 101;

    /**
     * Fallback pay type used when a 1413 result carries no "paytype" extra.
     */
    private static final int PAYMENT_TYPE_DEFAULT = 1;

    private ImageView backIcon;

    private RelativeLayout titleLayout;

    private LoadingDialog progressDialog;
    private PayLaterWaitDialog waitDialog;

    private LinearLayout paylaterLayout;
    private TextView payNowText;
    private TextView addMoreText;

    /**
     * Table number from the "table" extra, shown only for orders whose source is not 1.
     */
    private String tableNo;

    /**
     * From the "type" extra. True marks the order and each item as "Pick up"; false marks them as
     * "Dine in".
     */
    private boolean isPickup;

    private CardReceiver cardReceiver;
    /**
     * Current address book uid. Its string form is the key used to look up the default card
     * whenever payment or the order needs it.
     */
    private int addressBookId;
    /**
     * Filled from the server reply on success and passed to ConfirmOrderSuccessActivity as the
     * "list" extra.
     */
    private OrderSuccessBean orderResult;
    /**
     * Last card received through onCardEvent. paymentHandler falls back to paying with it when the
     * pay later request returns code 0.
     */
    private CardBean selectedCard;
    /**
     * Kept as text because it goes into the order unchanged. It is "0" for no tip, otherwise a
     * cent-rounded decimal string such as "6.0".
     */
    private String tipAmount;
    /**
     * Starts at -1, which matches no tip button, so the first pick always restyles the buttons.
     */
    private int selectedTipIndex = -1;
    /**
     * Set when the user asks to open pay later and cleared by payNow. onCardEvent reads it to
     * decide whether a chosen card links pay later or pays for the order.
     */
    private boolean paylaterPending = false;

    /**
     * Receives pay later status replies from QueryStatusTask. A what of 1 carries a JSONObject
     * routed on its SsnState; a what of 0 carries a reply checked only for state 0; a what of 1001
     * drives a repeating query.
     */
    private Handler statusHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            JSONObject item;
            switch (msg.what) {
                case 1:
                    item = (JSONObject) msg.obj;
                    // optInt gives 0 for an absent key, so a reply without SsnState takes the
                    // state 0 branch below.
                    int state = item.optInt("SsnState");
                    String msgStr = item.optString("SsnMsg");
                    String cardId = item.optString("CreditCardId");
                    CSConstants.setGoToPaylater("3");
                    Intent intent1;
                    switch (state) {
                        // These four states dismiss the wait, stop the 1001 polling and send the
                        // user to link a bank account. They pass isCashier 2, as every screen
                        // opened from this activity does.
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                            waitDialog.dismiss();
                            statusHandler.removeMessages(1001);
                            CSConstants.setGoToPaylater("3");
                            intent1 = new Intent(ConfirmOrderActivity.this, LinkBankAccountActivity.class);
                            intent1.putExtra("isCashier", 2);
                            startActivity(intent1);
                            return;
                        // Opens the SSN calculation screen with ssn_state 2 and the card bean
                        // stored in CSConstants.
                        case 62:
                            statusHandler.removeMessages(1001);
                            waitDialog.dismiss();
                            intent1 = new Intent(ConfirmOrderActivity.this, PaylaterSSNCalculatActivity.class);
                            intent1.putExtra("ssn_state", 2);
                            intent1.putExtra("isCashier", 2);
                            intent1.putExtra("bean", CSConstants.getCardBean());
                            startActivity(intent1);
                            return;
                        // Shows the same refusal dialog that examineFail shows for a CardInfoBean
                        // id of 5.
                        case 5:
                            statusHandler.removeMessages(1001);
                            waitDialog.dismiss();
                            showPaylaterDialog();
                            return;

                        // Pay later is available. The flags and quota are saved in CardManager,
                        // where payNow and the payment dialogs read them. A nonzero Special field
                        // selects the quota dialog that also shows a maximum.
                        case 7:
                            waitDialog.dismiss();
                            statusHandler.removeMessages(1001);
                            CardManager.setPayLater(true);
                            CardManager.setSourceType(1);
                            item = (JSONObject) msg.obj;
                            String country_code = item.optString("Quota");
                            int special = item.optInt("Special", 0);
                            CardManager.setPayCountryCode(country_code);
                            if (special == 0) {
                                showQuotaDialog(country_code);
                            } else {
                                String maxmoney = item.optString("Max");
                                showQuotaDialogWithMax(country_code, maxmoney);
                            }
                            return;

                        // These states do not remove pending 1001 messages. A CreditCardId of "0"
                        // leads to adding or choosing a card: the card list when any card exists,
                        // else the password check when a password is set, else the add-card screen
                        // for result 131413. Any other card id opens PaylaterLowActivity, and only
                        // for state 61.
                        case 21:
                        case 2:
                        case 61:
                        case 6:
                            waitDialog.dismiss();
                            // optString never returns null, so this equals call cannot throw.
                            if (cardId.equals("0")) {
                                if ((CardManager.getInstance().getCards() != null)
                                        && (CardManager.getInstance().getCards().size() > 0)) {
                                    intent1 = new Intent(ConfirmOrderActivity.this, CreditCardsActivity.class);
                                    intent1.putExtra("paylater", 1);
                                    intent1.putExtra("isCashier", 2);
                                    startActivity(intent1);
                                    return;
                                }
                                if (CardManager.getInstance().hasPassword()) {
                                    intent1 = new Intent(ConfirmOrderActivity.this, PayPwdCheckActivity.class);
                                    intent1.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD_PAYLATER);
                                    intent1.putExtra("add_card_source", "1");
                                    intent1.putExtra("paylater", 1);
                                    intent1.putExtra("isCashier", 2);
                                    startActivity(intent1);
                                    return;
                                }
                                intent1 = new Intent(ConfirmOrderActivity.this, CreditCardAddActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD_FIRST);
                                intent1.putExtra("add_card_source", "1");
                                intent1.putExtra("paylater", 1);
                                intent1.putExtra("isCashier", 2);
                                intent1.putExtras(bundle);
                                startActivityForResult(intent1, 131413);
                                return;
                            }
                            if (state == 61) {
                                intent1 = new Intent(ConfirmOrderActivity.this, PaylaterLowActivity.class);
                                intent1.putExtra("isCashier", 2);
                                startActivity(intent1);
                            }
                            return;
                    }
                    // Any SsnState not listed above takes no action and leaves the wait dialog as
                    // it was.
                    break;
                // The wait is dismissed first. The default of 100 means a reply missing SsnState
                // never opens the bank-link screen.
                case 0:
                    waitDialog.dismiss();
                    item = (JSONObject) msg.obj;
                    if ((item != null) &&
                            (item.optInt("SsnState", 100) == 0)) {
                        Intent intent = new Intent(ConfirmOrderActivity.this, LinkBankAccountActivity.class);
                        intent.putExtra("isCashier", 2);
                        startActivity(intent);
                    }

                    break;
                // Each 1001 message starts one status query and schedules the next one 15 seconds
                // later. Polling continues until a state branch removes the pending 1001 messages.
                case 1001:
                    new QueryStatusTask(ConfirmOrderActivity.this, statusHandler).start();
                    statusHandler.sendEmptyMessageDelayed(1001, 15000L);
                    return;
            }
        }
    };

    /**
     * orderHandler codes that hide and show progressDialog.
     */
    private static final int MSG_DISMISS_PROGRESS = 300;
    private static final int MSG_SHOW_PROGRESS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        // Registered before any password entry, so that onPwdVerifiedSucc and onPwdVerifiedFailed
        // reach this screen. onDestroy removes it.
        PasswordManager.getInstance().addListener(this);

        // Subscribes onCardEvent and examineFail, and both are delivered on the main thread.
        EventBus.getDefault().register(this);

        // Read once here. Later default-card lookups keep using this value for the life of the
        // screen.
        addressBookId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        // Listens for "com.mirilia.card", the same action paymentHandler broadcasts after pay
        // later is linked. Because a broadcast permission is given, only senders holding that
        // permission are delivered.
        cardReceiver = new CardReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mirilia.card");
        registerReceiver(cardReceiver, filter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
        StatusBarUtils.initStatusBar(this);
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#ffffff"));
        // The layout is drawn behind a light status bar with dark icons, which is why initViews
        // pushes the title bar down by the status bar height.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // All extras must be read before initViews, which uses subTotal, taxRate, tableNo and
        // orderSource to compute and show the figures. Missing doubles default to 0.0, giving zero
        // tax and totals.
        foodItems = (ArrayList<FoodShopShowBean>) getIntent().getSerializableExtra("list");
        subTotal = getIntent().getDoubleExtra("sumprice", 0.0D);
        sumPrice = getIntent().getDoubleExtra("sumprice", 0.0D);
        taxRate = getIntent().getDoubleExtra("tax", 0.0D);
        tableNo = getIntent().getStringExtra("table");
        isPickup = getIntent().getBooleanExtra("type", false);
        orderSource = getIntent().getIntExtra("from", 0);
        // initViews must come first because setListeners attaches to the views that initViews
        // looks up.
        initViews();
        setListeners();
    }

    /**
     * 请求成功事件
     */
    @Override
    public void onSuccesful(int requesetCode, ResponseData<?> res) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every return to the screen, so the offer to open pay later disappears
        // as soon as CardManager reports pay later enabled.
        if (CardManager.isPayLater()) {
            paylaterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SelectPaymentDialogActivity.setCardsUnrestricted(false);
        SelectPaymentDialogActivity.setUsRegionPayEnabled(false);
        SelectPaymentDialogActivity.setSmallAmountEnabled(false);
        PasswordManager.getInstance().removeListener(this);
        // This and the unregister calls around it pair with the registrations in onCreate.
        // unregisterReceiver throws when the receiver is not registered, so each must run exactly
        // once.
        unregisterReceiver(cardReceiver);
        EventBus.getDefault().unregister(this);
    }

    private void setListeners() {
        payNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Table orders, whose source is not 1, are submitted at once with no payment. For
                // source 1, a user without pay later pays directly when the total is at most 25
                // (e.g. 25.0). Above that (e.g. 25.01), the user is first offered pay later.
                if (orderSource != 1) {
                    orderHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                    submitOrder();
                } else {
                    if (CardManager.isPayLater()) {
                        payNow();
                    } else {
                        if (totalAmount <= 25) {
                            payNow();
                        } else {
                            showPaylaterOpenDialog();
                        }
                    }
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each tip button first restyles the buttons and then recomputes the tip and total for its
        // index.
        tipZeroText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTip(0);
                updateTipAmount(0);
            }
        });

        tipFifteenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTip(1);
                updateTipAmount(1);
            }
        });

        tipTwentyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTip(2);
                updateTipAmount(2);
            }
        });

        tipThirtyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTip(3);
                updateTipAmount(3);
            }
        });
        // Closes this screen so the user returns to the screen that started it.
        addMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Marks pay later as pending, so a card chosen later links pay later. It then starts a
        // status query whose reply arrives at statusHandler.
        paylaterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paylaterPending = true;
                waitDialog.show();
                new QueryStatusTask(ConfirmOrderActivity.this, statusHandler).start();
            }
        });
    }

    private void initViews() {
        shopNameText = findViewById(R.id.shop_name_tv);
        orderHintText = findViewById(R.id.text1);
        tableNumberText = findViewById(R.id.text_table_number);
        tableNumberText.setText(tableNo + "");
        // Source 1 shows the shop name from the "name" extra in place of the table hint and
        // number.
        if (orderSource == 1) {
            orderHintText.setVisibility(View.GONE);
            tableNumberText.setVisibility(View.GONE);
            shopNameText.setVisibility(View.VISIBLE);
            shopNameText.setText(getIntent().getStringExtra("name"));

        } else {
            orderHintText.setVisibility(View.VISIBLE);
            tableNumberText.setVisibility(View.VISIBLE);
            shopNameText.setVisibility(View.GONE);
        }
        noteEditText = findViewById(R.id.note_edittext);

        // Both dialogs are created once here and reused by the handlers and listeners for the life
        // of the screen.
        progressDialog = new LoadingDialog(this);
        waitDialog = new PayLaterWaitDialog(this);

        payNowText = findViewById(R.id.pay_now_tv);
        paylaterLayout = findViewById(R.id.open_paylater_layout);
        addMoreText = findViewById(R.id.add_more_tv);
        payLabelText = findViewById(R.id.pay_tv2);
        payCurrencyText = findViewById(R.id.pay_tv3);
        payAmountText = findViewById(R.id.pay_tv);
        // Fonts loaded from the app assets by file name. The first styles the amount; the second
        // styles the label and currency.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "736-CAI978.TTF");
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "FuturaStd-Book.otf");
        payLabelText.setTypeface(typeface1);
        payCurrencyText.setTypeface(typeface1);
        payAmountText.setTypeface(typeface);
        totalPriceText = findViewById(R.id.t_price_tv);//总价

        placeOrderButton = findViewById(R.id.place_order_button);//确认订单按钮

        taxText = findViewById(R.id.tax_tv); //税额
        // The cast to double comes before the division by 100, so cents survive. For example,
        // 0.08875 × 23.45 = 2.0811875, times 100 rounds to 208, giving 2.08.
        taxAmount = taxRate * subTotal;
        taxAmount = (double) Math.round(taxAmount * 100) / 100;
        taxText.setText("$" + taxAmount);

        tipsText = findViewById(R.id.tips_tv);//小费

        subTotalText = findViewById(R.id.sub_total_tv);//小计
        // Shown as Java prints a double, so a subtotal of 40.0 appears as "$40.0".
        subTotalText.setText("$" + subTotal);

        // Must run after taxAmount, tipsText and totalPriceText are ready, because it reads the
        // first and writes the other two. The screen opens with no tip, and selectedTipIndex
        // starts with no option chosen.
        updateTipAmount(0);

        itemsRecyclerView = findViewById(R.id.confirm_recyclerview);//清单列表
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        itemsRecyclerView.setLayoutManager(manager);
        itemsAdapter = new FoodItemsAdapter(this, foodItems);
        itemsRecyclerView.setAdapter(itemsAdapter);

        tipZeroText = findViewById(R.id.tips_0_tv);
        tipFifteenText = findViewById(R.id.tips_15_tv);
        tipTwentyText = findViewById(R.id.tips_20_tv);
        tipThirtyText = findViewById(R.id.tips_30_tv);

        // Because the window lays out under the status bar, the title gets a top margin equal to
        // the status bar height.
        backIcon = findViewById(R.id.back_iv);
        titleLayout = findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(params);
    }

    /**
     * Does nothing when the index is already selected. Because the field starts at -1, the first
     * tap always restyles the buttons. An index outside 0 to 3
     * clears all four highlights.
     */
    private void selectTip(int i) {
        if (i != selectedTipIndex) {
            selectedTipIndex = i;
            // Every button is reset to transparent and grey before one is highlighted, so only the
            // current pick stays marked.
            tipZeroText.setBackgroundColor(Color.TRANSPARENT);
            tipFifteenText.setBackgroundColor(Color.TRANSPARENT);
            tipTwentyText.setBackgroundColor(Color.TRANSPARENT);
            tipThirtyText.setBackgroundColor(Color.TRANSPARENT);
            tipZeroText.setTextColor(Color.parseColor("#666666"));
            tipFifteenText.setTextColor(Color.parseColor("#666666"));
            tipTwentyText.setTextColor(Color.parseColor("#666666"));
            tipThirtyText.setTextColor(Color.parseColor("#666666"));
            switch (i) {
                case 0:
                    tipZeroText.setBackground(getResources().getDrawable(R.drawable.tip_bgc));
                    tipZeroText.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 1:
                    tipFifteenText.setBackground(getResources().getDrawable(R.drawable.tip_bgc));
                    tipFifteenText.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 2:
                    tipTwentyText.setBackground(getResources().getDrawable(R.drawable.tip_bgc));
                    tipTwentyText.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 3:
                    tipThirtyText.setBackground(getResources().getDrawable(R.drawable.tip_bgc));
                    tipThirtyText.setTextColor(Color.parseColor("#ffffff"));
                    break;
            }
        }
    }

    /**
     * Each case rounds the tip to cents, stores it as text, and adds tip and tax to the subtotal
     * with DecimalUtils.add4. With subTotal 23.45 and index 1, 23.45 × 0.15 = 3.5175, times 100
     * rounds to 352, so the tip is "3.52". An index outside 0 to 3 leaves both tip and total
     * unchanged.
     */
    private void updateTipAmount(int index) {
        switch (index) {
            case 0:
                tipsText.setText("$0");
                tipAmount = "0";
                totalAmount = DecimalUtils.add4(subTotal, taxAmount);
                totalPriceText.setText("$" + totalAmount);
                break;
            case 1:
                tipAmount = (Math.round(subTotal * 0.15 * 100) / 100.0) + "";
                tipsText.setText("$" + tipAmount);
                // The tip string is parsed back, so the total uses exactly the rounded amount
                // shown and not the unrounded percentage.
                totalAmount = DecimalUtils.add4(subTotal, taxAmount + Double.parseDouble(tipAmount));
                totalPriceText.setText("$" + totalAmount);
                break;

            case 2:
                tipAmount = (Math.round(subTotal * 0.2 * 100) / 100.0) + "";
                tipsText.setText("$" + tipAmount);
                totalAmount = DecimalUtils.add4(subTotal, taxAmount + Double.parseDouble(tipAmount));
                totalPriceText.setText("$" + totalAmount);
                break;

            case 3:
                tipAmount = (Math.round(subTotal * 0.3 * 100) / 100.0) + "";
                tipsText.setText("$" + tipAmount);
                totalAmount = DecimalUtils.add4(subTotal, taxAmount + Double.parseDouble(tipAmount));
                totalPriceText.setText("$" + totalAmount);
                break;

        }
    }

    private void showQuotaDialog(String quota) {
        // The dialog shows the quota truncated to whole units, so "30.9" appears as 30.
        // parseDouble throws when the quota is not a number.
        final int amount = (int) Double.parseDouble(quota);
        final double quotaValue = Double.parseDouble(quota);
        final NewPaylaterSuccessDialog dialog = new NewPaylaterSuccessDialog(ConfirmOrderActivity.this, amount + "");
        // Skipped while the activity is finishing, so no dialog is shown over a closing window.
        if (!isFinishing()) {
            dialog.show();
            dialog.setOkButton("", kankan.wheel.R.color.white, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The exact quota is compared with the exact total, so quota "30.9" against
                    // total 30.5 pays directly.
                    if (quotaValue >= totalAmount) {
                        payNow();
                    } else {
                        showPaymentDialog();
                    }
                    dialog.dismiss();
                }
            });

            dialog.setCancelButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Reached from the quota dialogs when the quota is below the total. With pay later on, the
     * stored quota decides the pay type: 10 when it covers the total, 1 otherwise. These are the
     * same values that submitOrder maps to "Paylater" and "UnionPay" through CardManager's
     * selected index.
     */
    private void showPaymentDialog() {
        EnoughBalanceDialog dialog = new EnoughBalanceDialog(ConfirmOrderActivity.this);
        if (!isFinishing()) {
            dialog.show();
            dialog.setOkButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CardManager.isPayLater()) {
                        // A null stored quota counts as "0". The parsed float is widened to double
                        // for the comparison with totalAmount.
                        float balance = Float.parseFloat(CardManager.getPayCountryCode() == null ? "0" : CardManager.getPayCountryCode());
                        if (balance >= totalAmount) {
                            // totalAmount <= balance
                            PayDialogActivity.startPayDialog(ConfirmOrderActivity.this, PAY_REQUEST_CODE, "$", "USD", totalAmount, 10);
                        } else {
                            PayDialogActivity.startPayDialog(ConfirmOrderActivity.this, PAY_REQUEST_CODE, "$", "USD", totalAmount, 1);
                        }
                    } else {
                        PayDialogActivity.startPayDialog(ConfirmOrderActivity.this, PAY_REQUEST_CODE, "$", "USD", totalAmount, 1);
                    }
                    dialog.dismiss();
                }
            });

            dialog.setDismissButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shown when pay later is refused, either from SsnState 5 or from a CardInfoBean id of 5. Its
     * OK button starts a LoginTask that reports to orderHandler, then opens the pay dialog with
     * the same type choice as showPaymentDialog.
     */
    private void showPaylaterDialog() {
        ExamineFailDialog dialog = new ExamineFailDialog(ConfirmOrderActivity.this);
        if (!isFinishing()) {
            dialog.show();
            dialog.setOkButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new LoginTask(ConfirmOrderActivity.this, orderHandler, 1 + "", "").start();
                    if (CardManager.isPayLater()) {
                        float balance = Float.parseFloat(CardManager.getPayCountryCode() == null ? "0" : CardManager.getPayCountryCode());
                        if (balance >= totalAmount) {
                            // totalAmount <= balance
                            PayDialogActivity.startPayDialog(ConfirmOrderActivity.this, PAY_REQUEST_CODE, "$", "USD", totalAmount, 10);
                        } else {
                            PayDialogActivity.startPayDialog(ConfirmOrderActivity.this, PAY_REQUEST_CODE, "$", "USD", totalAmount, 1);
                        }
                    } else {
                        PayDialogActivity.startPayDialog(ConfirmOrderActivity.this, PAY_REQUEST_CODE, "$", "USD", totalAmount, 1);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setDismissButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Same flow as showQuotaDialog, but the dialog also shows the Max string from the reply. Both
     * the whole-unit display and the exact comparison come from the one quota string.
     */
    private void showQuotaDialogWithMax(String quota, String maxmoney) {
        final int amount = (int) Double.parseDouble(quota);
        final double quotaValue = Double.parseDouble(quota);
        LowPaylaterSuccessDialog dialog = new LowPaylaterSuccessDialog(ConfirmOrderActivity.this, amount + "", maxmoney);
        if (!isFinishing()) {
            dialog.show();
            dialog.setOkButton("", R.color.background, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (quotaValue >= totalAmount) {
                        payNow();
                    } else {
                        showPaymentDialog();
                    }
                    dialog.dismiss();
                }
            });

            dialog.setCancelButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Runs on the main thread when a card holder event is posted. A null card is stored but starts
     * nothing. With pay later pending, the card id goes to a LoginTask with "7", whose reply comes
     * through paymentHandler; otherwise the card pays for the order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardEvent(CardHolderBean cardHolderBean) {
        selectedCard = cardHolderBean.getCard();
        if (cardHolderBean.getCard() != null) {
            if (paylaterPending) {
                waitDialog.show();
                new LoginTask(ConfirmOrderActivity.this, paymentHandler, 7 + "", selectedCard.getId()).start();
            } else {
                onCardSelected(cardHolderBean.getCard());
            }
        }
    }

    /**
     * Shows progress and sets selected index 1, which submitOrder sends as "UnionPay" with the
     * default card's customer id. It then submits at once through onPwdVerifiedSucc, with no
     * password result.
     */
    private void onCardSelected(CardBean card) {
        waitHandler.sendEmptyMessage(MSG_SHOW_WAIT);
        CardManager.getInstance().setSelectedIndex(1);
        onPwdVerifiedSucc(null);
    }

    /**
     * Id 5 gives the same refusal dialog as SsnState 5; any other id opens PaylaterLowActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void examineFail(CardInfoBean cardInfoBean) {
        if (cardInfoBean.getId() == 5) {
            showPaylaterDialog();
        } else {
            Intent intent = new Intent(ConfirmOrderActivity.this, PaylaterLowActivity.class);
            intent.putExtra("isCashier", 2);
            startActivity(intent);

        }
    }

    private OrderSuccessBean buildSampleOrder() {
        OrderSuccessBean orderResult = new OrderSuccessBean();
        orderResult.setOrderNumber("4004864000002387023");
        orderResult.setTime("Aug 25,2020 11:07:52");
        List<FoodItemsBean> itemsBeanList = new ArrayList<>();
        FoodItemsBean foodItemsBean = new FoodItemsBean();
        foodItemsBean.setAttribute("heat levels:Less");
        foodItemsBean.setItem_Name("热干面");
        foodItemsBean.setQty(10);
        foodItemsBean.setOrder_Type("Dine In");
        foodItemsBean.setPrice(20.5d);
        itemsBeanList.add(foodItemsBean);

        FoodItemsBean foodItemsBean2 = new FoodItemsBean();
        foodItemsBean2.setAttribute("Add On:Egg,Banana");
        foodItemsBean2.setItem_Name("4004864000002382027");
        foodItemsBean2.setQty(8);
        foodItemsBean2.setOrder_Type("炒米粉");
        foodItemsBean2.setPrice(15.0);
        itemsBeanList.add(foodItemsBean2);
        orderResult.setItems(itemsBeanList);
        return orderResult;
    }

    /**
     * Only RESULT_OK results are handled. A cancelled pay or selector screen changes nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PAY_REQUEST_CODE:
                    if (data != null) {
                        // The pay dialog returned asking for a different pay type.
                        if (data.getBooleanExtra("to_select_pay_type", false)) {
                            // This case calls the method again with request 1413 and paytype 5, so
                            // the pay dialog reopens at once with type 5.
                            if (data.getBooleanExtra("toWechatPay", false)) {
                                Intent payIntent = new Intent();
                                payIntent.putExtra("paytype", 5);
                                onActivityResult(1413, RESULT_OK, payIntent);
                            } else {
                                // onDestroy turns the cards, region and small-amount flags back off.
                                SelectPaymentDialogActivity.setCardsUnrestricted(true);
                                SelectPaymentDialogActivity.setUsRegionPayEnabled(true);
                                SelectPaymentDialogActivity.setSmallAmountEnabled(true);
                                // The selector opens with request 1413 and the default card for
                                // addressBookId, and its choice comes back to the 1413 case below.
                                if (CardManager.isPayLater()) {
                                    SelectPaymentDialogActivity.startPayment(this, 1413,
                                            "$", "USD",
                                            totalAmount, false, new int[]{}, false,
                                            CardManager.getInstance().getDefaultCard(this, addressBookId + ""),
                                            "temporary");
                                } else {
                                    SelectPaymentDialogActivity.startPayment(this, 1413,
                                            "$", "USD",
                                            totalAmount, false, new int[]{}, false,
                                            CardManager.getInstance().getDefaultCard(this, addressBookId + ""),
                                            "temporary");
                                }
                            }
                            return;
                        }
                        // A newly added card submits the order right away. Otherwise, a returned
                        // password is handed to PasswordManager. This screen is registered as its
                        // listener, and those callbacks either submit the order or hide progress.
                        CardBean newCard = (CardBean) data.getSerializableExtra("newCardAdded");
                        if (newCard != null) {
                            orderHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                            onPwdVerifiedSucc(null);
                        } else {
                            String pwd = data.getStringExtra("pwd");
                            if (!TextUtils.isEmpty(pwd)) {
                                orderHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                                PasswordManager.getInstance().setPassword(pwd, "pay",
                                        "temporary", 1);
                            }
                        }
                    }
                    break;

                // The chosen type becomes CardManager's selected index, which submitOrder reads
                // later, and the pay dialog reopens with it.
                case 1413:
                    int type = data.getIntExtra("paytype", PAYMENT_TYPE_DEFAULT);
                    CardManager.getInstance().setSelectedIndex(type);
                    PayDialogActivity.startPayDialog(ConfirmOrderActivity.this, PAY_REQUEST_CODE, "$",
                            "USD", totalAmount, type);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the order body used by both request types from the TableConstant ids, the note text,
     * the rounded tax and the tip.
     */
    private RmsOrderBean buildRmsOrder() {
        RmsOrderBean rmsOrderBean = new RmsOrderBean();
        rmsOrderBean.setMid(TableConstant.getMerchantid());
        rmsOrderBean.setRemark(noteEditText.getText().toString());
        rmsOrderBean.setRid(TableConstant.getRestaurantid());
        rmsOrderBean.setTableId(TableConstant.getResttableid());
        if (isPickup) {
            rmsOrderBean.setType("Pick up");
        } else {
            rmsOrderBean.setType("Dine in");
        }
        // Tax is sent from taxAmount, which initViews rounded to cents, so 0.08 * 12.34 is sent
        // as 0.99, matching the screen.
        rmsOrderBean.setTax(DecimalUtils.add4(0, taxAmount) + "");
        // Sends the tip text exactly as it is shown on screen.
        rmsOrderBean.setTips(tipAmount);
        List<RmsOrderItemsBean> itemsBeans = new ArrayList<>();
        // Each item's price is its base price plus every option price, summed with add4. It is not
        // multiplied by the count, which is sent as Qty. For example, base 8.5 with options 1.0
        // and 0.5 gives "10.0".
        for (int i = 0; i < foodItems.size(); i++) {
            FoodShopShowBean shopShowBean = foodItems.get(i);
            RmsOrderItemsBean itemsBean = new RmsOrderItemsBean();
            // Item_Name carries the goods id and Good_Name carries the display name.
            itemsBean.setItem_Name(shopShowBean.getGood_id());
            itemsBean.setGood_Name(shopShowBean.getName());
            itemsBean.setItem_Image(shopShowBean.getImage());
            itemsBean.setQty(shopShowBean.getCount() + "");
            if (isPickup) {
                itemsBean.setOrder_Type("Pick up");
            } else {
                itemsBean.setOrder_Type("Dine in");
            }
            double price = DecimalUtils.add4(0, shopShowBean.getBasePrice());
            for (int j = 0; j < shopShowBean.getFoodPriceBean().size(); j++) {
                price = DecimalUtils.add4(price, shopShowBean.getFoodPriceBean().get(j).getPrice());
            }
            itemsBean.setPrice(price + "");
            itemsBean.setAttributeJson(shopShowBean.getFoodPriceBean());
            itemsBeans.add(itemsBean);
        }
        rmsOrderBean.setItems(itemsBeans);
        return rmsOrderBean;
    }

    @Override
    public void onError(String errorMessage) {
        // Progress is hidden through orderHandler, so the dialog change runs on the handler's
        // thread.
        orderHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
        ToastUtils.showToast(ConfirmOrderActivity.this, errorMessage);
    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult payEvidenceResult) {
        orderHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
        if (payEvidenceResult != null) {
            DialogUtil.showWrongPasswordDialog(ConfirmOrderActivity.this, payEvidenceResult.errorNum, this);
        }
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult payEvidenceResult) {
        submitOrder();
    }

    @Override
    public void onPayConfirmed() {
        payNow();
    }

    /**
     * Both envelopes are built but only one is sent: RMSQRCODEORDER for table orders and RMSORDER
     * for source 1. Each holds a single command, so CommandNum is 1.
     */
    private void submitOrder() {
        BaseRequestBean requestBean = new BaseRequestBean();
        BaseRequestBean requestBean2 = new BaseRequestBean();
        RmsOrderBean rmsOrderBean = buildRmsOrder();
        RmsOrderReqBean reqBean = new RmsOrderReqBean();
        RmsQROrderReqBean qrOrderReqBean = new RmsQROrderReqBean();
        if (orderSource != 1) {
            requestBean.setCommandOrder(new String[]{"RMSQRCODEORDER"});
            requestBean.setCommandNum(requestBean.getCommandOrder().length);
            requestBean.setCommand(qrOrderReqBean);
        } else {
            requestBean2.setCommandOrder(new String[]{"RMSORDER"});
            requestBean2.setCommandNum(requestBean2.getCommandOrder().length);
            requestBean2.setCommand(reqBean);
        }
        // Payment fields are filled only for source 1. Selected index 1 sends "UnionPay" with the
        // default card's customer id. Index 10 sends "Paylater" with an empty id. Any other index
        // leaves the pay way unset.
        if (orderSource == 1) {
            rmsOrderBean.setPayEvidenceType("temporary");
            switch (CardManager.getInstance().getSelectedIndex()) {
                case 1:
                    rmsOrderBean.setPayWay("UnionPay");
                    rmsOrderBean.setCustomer_id((CardManager.getInstance().getDefaultCard(this, addressBookId + "")).getCustomerId());
                    break;
                case 10:
                    rmsOrderBean.setPayWay("Paylater");
                    rmsOrderBean.setCustomer_id("");
                    break;
            }
            rmsOrderBean.setPayEvidence(PasswordService.getTemporaryEvidence());
        }
        // The same order bean goes into both wrappers. The JSON is built only after this point, so
        // the payload includes the bean.
        reqBean.setPAYLATERREPAY(rmsOrderBean);
        qrOrderReqBean.setPAYLATERREPAY(rmsOrderBean);
        String Params = new Gson().toJson(orderSource == 1 ? requestBean2 : requestBean);
        // The post runs on a ThreadUtils worker, and progress and toast changes from its callback
        // go through orderHandler.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.postJson(DomainCache.getActiveDomain().getApiUrl().toString(),
                        Params,
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String t) {
                                JSONObject data;
                                try {
                                    JSONObject jsonObject = new JSONObject(t);
                                    JSONObject command;
                                    int code;
                                    // The reply nests the result under Command and the same
                                    // command name that was sent. A Result of 1 means success.
                                    if (orderSource == 1) {
                                        command = jsonObject.optJSONObject("Command").optJSONObject("RMSORDER");
                                        code = command.optInt("Result");
                                    } else {
                                        command = jsonObject.optJSONObject("Command").optJSONObject("RMSQRCODEORDER");
                                        code = command.optInt("Result");
                                    }
                                    // On success, the parsed data is passed to
                                    // ConfirmOrderSuccessActivity and an IdNameInfo event is
                                    // posted to subscribers. This screen then finishes, so going
                                    // back does not return to an order already placed.
                                    if (code == 1) {
                                        orderHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
                                        if (orderSource == 1) {
                                            data = command.optJSONObject("data");
                                            orderResult = new Gson().fromJson(data.toString(), new TypeToken<OrderSuccessBean>() {
                                            }.getType());
                                        } else {
                                            data = jsonObject.optJSONObject("Command").optJSONObject("RMSQRCODEORDER").optJSONObject("data");
                                            orderResult = new Gson().fromJson(data.toString(), new TypeToken<OrderSuccessBean>() {
                                            }.getType());
                                        }
                                        EventBus.getDefault().post(new IdNameInfo());
                                        Intent intent = new Intent(ConfirmOrderActivity.this, ConfirmOrderSuccessActivity.class);
                                        intent.putExtra("list", orderResult);
                                        intent.putExtra("table", TableConstant.getTableno());
                                        intent.putExtra("from", orderSource);
                                        startActivity(intent);
                                        finish();
                                        return;
                                    } else {
                                        // A failed Result sends code 0 with the server's Message,
                                        // which orderHandler shows as a toast after hiding
                                        // progress.
                                        Message msg = new Message();
                                        msg.what = 0;
                                        if (orderSource == 1) {
                                            msg.obj = jsonObject.optJSONObject("Command").optJSONObject("RMSORDER").optString("Message");
                                        } else {
                                            msg.obj = jsonObject.optJSONObject("Command").optJSONObject("RMSQRCODEORDER").optString("Message");
                                        }
                                        orderHandler.sendMessage(msg);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    orderHandler.sendMessage(orderHandler.obtainMessage(0,
                                            ConfirmOrderActivity.this.getString(R.string.data_parse_erro)));
                                }
                            }

                            @Override
                            public void onFailure2(Request call, IOException e) {
                                orderHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onStart2() {
                                // Code 2 matches no case in orderHandler.
                                orderHandler.sendEmptyMessage(2);
                            }
                        }
                );
            }
        });
    }

    @Override
    public void onStart(int requesetCode) {

    }


    @Override
    public void onNetErro(int requesetCode) {
        // Only REQUEST_NET_ERROR is acted on; other request codes are ignored.
        switch (requesetCode) {
            case REQUEST_NET_ERROR:
                progressDialog.dismiss();
                ToastUtils.showToast(ConfirmOrderActivity.this, R.string.str_common_network_fail);
                break;
        }
    }

    @Override
    public void onDataParseErro(int requesetCode) {
        switch (requesetCode) {
            case REQUEST_NET_ERROR:
                progressDialog.dismiss();
                ToastUtils.showToast(ConfirmOrderActivity.this, R.string.data_parse_erro);
                break;
        }
    }

    /**
     * Builds a full-width dialog at the bottom of the screen that offers pay later. It is reached
     * only for source 1 orders above 25 when pay later is off.
     */
    private void showPaylaterOpenDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_paylater_open, null);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.main_menu_animStyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(params.width, params.height);
        dialog.show();

        dialog.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Starts the same pending pay later status check as the pay later banner.
        dialog.findViewById(R.id.open_paylater_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paylaterPending = true;
                dialog.dismiss();
                waitDialog.show();
                new QueryStatusTask(ConfirmOrderActivity.this, statusHandler).start();
            }
        });


        // Declining pay later goes straight to normal payment.
        dialog.findViewById(R.id.thank_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                payNow();
            }
        });
    }

    /**
     * Picks the pay type for the pay dialog and clears the pending flag, so a card chosen
     * afterwards pays for the order. Type 10 needs all three conditions: a stored quota covering
     * the total, a total of at least 25, and source type 1. For example, quota 100 with total 30
     * gives 10, while a total of 20 gives 1.
     */
    public void payNow() {
        paylaterPending = false;

        if (CardManager.isPayLater() == false) {
            PayDialogActivity.startPayDialog(ConfirmOrderActivity.this, PAY_REQUEST_CODE, "$", "USD", totalAmount, 1);
        } else {
            float balance = Float.parseFloat(CardManager.getPayCountryCode() == null ? "0" : CardManager.getPayCountryCode());
            if ((balance >= totalAmount) && (totalAmount >= 25) && (CardManager.getSourceType() == 1)) {
                // totalAmount <= balance
                PayDialogActivity.startPayDialog(ConfirmOrderActivity.this, PAY_REQUEST_CODE, "$", "USD", totalAmount, 10);
            } else {
                PayDialogActivity.startPayDialog(ConfirmOrderActivity.this, PAY_REQUEST_CODE, "$", "USD", totalAmount, 1);
            }
        }
    }

    private static final int MSG_DISMISS_WAIT = 12312;

    private static final int MSG_SHOW_WAIT = 123123;

    /**
     * Read by orderHandler code 100 to choose the bank-linking screen. It starts as a new empty
     * bean, so it is never null there.
     */
    public UserVeryfyInfoBean userVerifyInfo = new UserVeryfyInfoBean();

    /**
     * Handles the progress and failure UI for order submission. Code 1000 shows progressDialog,
     * 300 hides it, 0 hides it and toasts msg.obj when present, and 100 routes pay later linking.
     * Other codes are ignored.
     */
    private Handler orderHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case MSG_SHOW_PROGRESS:
                    progressDialog.show();
                    break;
                case MSG_DISMISS_PROGRESS:
                    //加载框消失
                    progressDialog.dismiss();
                    break;
                case 0:  //下单：失败
                    progressDialog.dismiss();
                    if (msg.obj != null) {
                        ToastUtils.showToast(ConfirmOrderActivity.this, msg.obj.toString());
                    }
                    break;

                case 100://开通plaid
                    progressDialog.dismiss();
                    // SSN state 0 opens the pay later web page. Plaid state 5 opens bank linking,
                    // or bank confirmation with the stored account number when account state is
                    // nonzero. Any other plaid state above 1 opens the calculation screen with
                    // that state, and 0 or 1 does nothing.
                    if (userVerifyInfo.getSsn_state() == 0) {
                        PayLaterWebViewActivity.startActivity(ConfirmOrderActivity.this, "https://e.payapp.example/web_app.php?m=App&a=payLaterConfirm", "Paylater");
                    } else if (userVerifyInfo.getPlaid_state() == 5) {
                        if (userVerifyInfo.getAccount_state() == 0) {
                            Intent intent = new Intent(ConfirmOrderActivity.this, LinkBankAccountThreeActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ConfirmOrderActivity.this, ComfirmBankActivity.class);
                            intent.putExtra("account", userVerifyInfo.getAccount_number());
                            startActivity(intent);
                        }
                    } else {
                        if (userVerifyInfo.getPlaid_state() > 1) {
                            Intent intent = new Intent(ConfirmOrderActivity.this, PaylaterCalculatActivity.class);
                            intent.putExtra("plaid_state", userVerifyInfo.getPlaid_state());
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Shows and hides the same progressDialog as orderHandler, using its own codes. Any other
     * code, such as the 1003 that paymentHandler sends, matches no case.
     */
    private ActivityWeakHandler waitHandler = new ActivityWeakHandler(this) {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case MSG_SHOW_WAIT:
                    progressDialog.show();
                    break;
                case MSG_DISMISS_WAIT:
                    //加载框消失
                    progressDialog.dismiss();
                    break;

            }
        }
    };

    /**
     * Handles the LoginTask reply for a card chosen while pay later is pending. The wait dialog is
     * dismissed for every message.
     */
    private Handler paymentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            waitDialog.dismiss();
            switch (msg.what) {
                case 1:
                    // Code 1 broadcasts the card action that this screen's receiver listens for,
                    // along with "patlater_finish". It then stores the pay later flags and quota
                    // and shows the quota dialog, as statusHandler does for state 7.
                    Intent intent = new Intent();
                    intent.setAction("com.mirilia.card");
                    sendBroadcast(intent);
                    Intent intent1 = new Intent();
                    intent1.setAction("patlater_finish");
                    sendBroadcast(intent1);
                    CardManager.setPayLater(true);
                    CardManager.setSourceType(1);
                    JSONObject item = (JSONObject) msg.obj;
                    String country_code = item.optString("Quota");
                    int special = item.optInt("Special", 0);
                    CardManager.setPayCountryCode(country_code);
                    waitHandler.sendEmptyMessage(1003);
                    if (special == 0) {
                        showQuotaDialog(country_code);
                    } else {
                        String maxmoney = item.optString("Max");
                        showQuotaDialogWithMax(country_code, maxmoney);
                    }

                    break;

                // Code 0 falls back to paying for the order with the selected card.
                case 0:
                    onCardSelected(selectedCard);
                    break;
            }
        }
    };
    /**
     * The one request code that onNetErro and onDataParseErro act on.
     */
    private static final int REQUEST_NET_ERROR = 302;
}
