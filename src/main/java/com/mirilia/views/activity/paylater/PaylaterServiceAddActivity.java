/*
 * Shows the user's PayLater account summary and hosts the repayment flow. On every resume it
 * starts a FetchQuotaTask with refreshHandler; a what-1 message is parsed into paylaterHome, which
 * fills the due text and the balance (integer part rolled in with thousands commas, decimals in a
 * separate view) and resizes the card for frozen or overdue states. Payment screens take turns
 * through onActivityResult: PayDialogActivity answers on payRequestCode and
 * SelectPaymentDialogActivity on 1413, and each can relaunch the other. The card broadcast
 * receiver, EventBus and the PasswordManager listener are registered while the screen is built and
 * released in onDestroy.
 */
package com.mirilia.views.activity.paylater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.paylater.PayMessageEvent;
import com.mirilia.model.paylater.PaylaterHomeBean;
import com.mirilia.model.paylater.RePayReqBean;
import com.mirilia.model.paylater.TradeRecord;
import com.mirilia.paylater.adapter.PayDetailAdapter;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.mall.ProductOrderInfoActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.common.dialog2.DialogUtil;
import com.mirilia.views.common.dialog2.LoadingDialog3;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.MyScrollview;
import com.mirilia.views.custom_views.NumberRollingView;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.task2.FetchQuotaTask;

import java.io.IOException;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PaylaterServiceAddActivity extends MangerActivity implements RequestCallback, PasswordManager.PasswordListener, PayDetailAdapter.OnTradeClickListener, DialogUtil.DialogActionListener {
    private static final int defaultCount = 1;
    private ImageView backIv;
    private TextView titleTv;
    private View titleLine;
    private RelativeLayout titleLayout, billAccountLayout, payLayout;
    private LinearLayout errorLayout, loadingLayout;
    private ImageView errorImage;
    private MyScrollview paylaterScrollview;
    private RelativeLayout paylaterAddLayout;
    private RelativeLayout detailLayout;
    private TextView detailTv;
    private RelativeLayout spareLayout;
    private RelativeLayout placeholderLayout;
    private LoadingDialog3 progressDialog;
    private LoadingIndicator loadingDialog;
    private TextView paymentRequiredTv;
    private TextView dueTv;
    private NumberRollingView moneyAmountTv;
    private TextView moneyAmountCompanyTv;
    private TextView moneyAmountDecimalTv;
    /**
     * Current user id from the address book; it is turned into a string key when looking up the
     * default card.
     */
    private int addressBookId;
    /**
     * Null until the first what-1 quota message arrives; onActivityResult reads its due amount for
     * the payment dialogs.
     */
    private PaylaterHomeBean paylaterHome;
    /**
     * Request code for PayDialogActivity results; 1413 is the literal used for payment-type
     * selection results.
     */
    private final int payRequestCode = 101;
    private final  int dismissDialogMsg = 300;
    private final  int showDialogMsg = 1000;
    private final  int finishMsg = 200;

    // what 0: loading failed, what 1: quota data in msg.obj
    private Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, success or failure, first clears both the loading indicator and the
            // progress dialog, so neither stays on screen after a fetch ends.
            hideLoading();
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    backIv.setImageResource(R.drawable.black_arrow);
                    // On failure the title bar becomes opaque white with a dark arrow, and the
                    // light-status-bar flag turns the status icons dark so they stay visible on
                    // white.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    StatusBarUtils.setStatusBarColor(PaylaterServiceAddActivity.this, Color.parseColor("#ffffff"));
                    titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    titleTv.setTextColor(Color.parseColor("#333333"));
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    errorLayout.setVisibility(View.GONE);
                    final JSONObject quotaObj = (JSONObject) msg.obj;
                    Gson gson = new Gson();
                    // The bean is rebuilt from the whole quota object each time, replacing any
                    // earlier result.
                    paylaterHome = gson.fromJson(quotaObj.toString(), new TypeToken<PaylaterHomeBean>() {
                    }.getType());
                    dueTv.setText("$" + paylaterHome.getDue());
                    // State "2" (frozen) and "3" (overdue) both use the taller layout with a
                    // warning text; any other state uses the compact layout.
                    if (paylaterHome.getState().equals("2")){
                        paymentRequiredTv.setText("Your PayLater Spending Limit has been frozen.\nPlease pay the balance to reactivate it.");
                        updateLayoutForState(2);
                    }else if (paylaterHome.getState().equals("3")){
                        paymentRequiredTv.setText("Your PayLater balance is overdue,\nplease repay the full amount as soon as possible.");
                        updateLayoutForState(2);
                    }else {
                        updateLayoutForState(1);
                    }
                    // The due string may carry grouping commas, so they are removed before
                    // parsing, e.g. "1,250.50" becomes 1250.5.
                    float amount = Float.parseFloat(paylaterHome.getDue().replaceAll(",",""));
                    if (amount > 0) {
                        // A positive due shows "Make Payment" only when getOldUser() is 0;
                        // otherwise, or when nothing is due, the button reads "View Details".
                        if (paylaterHome.getOldUser() == 0) {
                            detailTv.setText("Make Payment");
                        }else {
                            detailTv.setText("View Details");
                        }
                    } else {
                        detailTv.setText("View Details");
                    }
                    if (Float.compare(amount, 0) != 0) {
                        detailTv.setEnabled(true);
                        // split takes a regex, so the dot is escaped; "1234.56" puts "56" in the
                        // decimal view and "1,234" in the rolling view, while a balance with no
                        // dot shows "00" as decimals.
                        if (paylaterHome.getBalance().contains(".")) {
                            String[] moneyList = paylaterHome.getBalance().split("\\.");
                            moneyAmountDecimalTv.setVisibility(View.VISIBLE);
                            moneyAmountDecimalTv.setText(moneyList[1]);
                            moneyAmountTv.setRollingText(addThousandsSeparatorsReversed(moneyList[0]));
                            payLayout.setVisibility(View.VISIBLE);
                        } else {
                            moneyAmountDecimalTv.setText("00");
                            moneyAmountTv.setRollingText(addThousandsSeparatorsReversed(paylaterHome.getBalance()));
                            payLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (paylaterHome.getBalance().contains(".")) {
                            String[] moneyList = paylaterHome.getBalance().split("\\.");
                            moneyAmountDecimalTv.setVisibility(View.VISIBLE);
                            moneyAmountDecimalTv.setText(moneyList[1]);
                            moneyAmountTv.setRollingText(addThousandsSeparatorsReversed(moneyList[0]));
                            payLayout.setVisibility(View.VISIBLE);
                        } else {
                            moneyAmountDecimalTv.setText("00");
                            moneyAmountTv.setRollingText(addThousandsSeparatorsReversed(paylaterHome.getBalance()));
                            payLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    payLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paylater_add);
        StatusBarUtils.initStatusBar(this);
        initViews();
        bindListeners();
        // Paired with the unregister in onDestroy; onEvent only receives PayMessageEvent while
        // registered.
        EventBus.getDefault().register(this);
        // Lets the password verification callbacks below reach this screen; removed again in
        // onDestroy.
        PasswordManager.getInstance().addListener(this);
    }

    private void loadData() {
        showLoading();
        FetchQuotaTask fetchQuotaTask = new FetchQuotaTask(this, refreshHandler);
        fetchQuotaTask.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the figures whenever the user comes back from the bill
        // list or a payment screen.
        loadData();
    }

    private void bindListeners() {
        paylaterScrollview.setListener(new MyScrollview.ScrollDirectionListener() {
            @Override
            public void onScrollDirectionChanged(int action, int firstVisibleItem, boolean isScrollingUp) {
                // Above 200 the title bar turns opaque white with a dark arrow, dark title and
                // divider; at 200 or below it is transparent with a white arrow and no divider.
                if (action > 200) {
                    StatusBarUtils.setStatusBarColor(PaylaterServiceAddActivity.this, getResources().getColor(R.color.tran100));
                    titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    backIv.setImageResource(R.drawable.black_arrow);
                    titleTv.setTextColor(Color.parseColor("#000000"));
                    titleLine.setVisibility(View.VISIBLE);
                } else {
                    StatusBarUtils.setStatusBarColor(PaylaterServiceAddActivity.this, Color.parseColor("#00000000"));
                    titleLayout.setBackgroundColor(Color.parseColor("#00000000"));
                    backIv.setImageResource(R.drawable.write_arrow);
                    titleTv.setTextColor(Color.parseColor("#ffffff"));
                    titleLine.setVisibility(View.GONE);
                }
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The bill account row and the detail button open the same PaylaterListActivity.
        billAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaylaterServiceAddActivity.this, PaylaterListActivity.class);
                startActivity(intent);
            }
        });
        detailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaylaterServiceAddActivity.this, PaylaterListActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        dueTv = (TextView) findViewById(R.id.due_tv);
        titleLine = findViewById(R.id.title_line);
        paylaterAddLayout = (RelativeLayout) findViewById(R.id.paylater_add_layout);
        billAccountLayout = (RelativeLayout) findViewById(R.id.bill_account_layout);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        paylaterScrollview = (MyScrollview) findViewById(R.id.paylater_scrollview);
        backIv = (ImageView) findViewById(R.id.back_iv);
        errorImage = (ImageView) findViewById(R.id.error_image);
        // Glide loads the error GIF once here and caches its source data on disk; the image is
        // only seen when the error layout is shown.
        Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        detailLayout = (RelativeLayout) findViewById(R.id.paylater_detail_layout);
        addressBookId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        progressDialog = new LoadingDialog3(this);
        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        paymentRequiredTv = (TextView) findViewById(R.id.payment_required_tv);
        detailTv = (TextView) findViewById(R.id.paylater_detail_tv);
        payLayout = (RelativeLayout) findViewById(R.id.pay_layout);
        moneyAmountTv = (NumberRollingView) findViewById(R.id.money_amount_tv);
        moneyAmountCompanyTv = (TextView) findViewById(R.id.money_amount_company_tv);
        moneyAmountDecimalTv = (TextView) findViewById(R.id.money_amount_decimal_tv);
        // One typeface loaded from assets is shared by the integer, currency and decimal amount
        // views.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "BebasNeue.ttf");
        moneyAmountTv.setTypeface(typeface);
        moneyAmountCompanyTv.setTypeface(typeface);
        moneyAmountDecimalTv.setTypeface(typeface);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mirilia.card");
        // From Android 13 the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it; earlier versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cardAddedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cardAddedReceiver, intentFilter);
        }
    }

    /**
     * Making the loading layout clickable while loading lets it consume taps so the content under
     * it can't be used; hideLoading undoes this.
     */
    public void showLoading() {
        isLoading = true;
        loadingDialog.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        isLoading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);
    }

    private String addThousandsSeparators(String price) {
        String result = price;
        if (result.length() > 3) {
            String joinStr = "";
            int num = 0;
            if (result.length() % 3 == 0)
                num = result.length() / 3;
            else
                num = result.length() / 3 + 1;
            for (int i = 0; i < num; i++) {
                int end = (i + 1) * 3;
                if (i + 1 == num)
                    end = result.length();
                if (i == 0) {
                    joinStr += result.substring(i, end);

                } else {
                    if (i > 1)
                        joinStr = joinStr + "," + result.substring(joinStr.length() - i, end);
                    else
                        joinStr = joinStr + "," + result.substring(joinStr.length(), end);
                }
            }
            result = joinStr;
        }
        return result;
    }


    // Groups the digits in threes, working from the right end
    private String addThousandsSeparatorsReversed(String price) {
        String result = price;
        if (result.length() > 3) {
            String joinStr1 = "";
            String joinStr2 = "";
            int num = 0;
            if (result.length() % 3 == 0)
                num = result.length() / 3;
            else
                num = result.length() / 3 + 1;
            for (int i = 0; i < num; i++) {
                int end = result.length() - i * 3;
                if (end <= 0) {
                    result = joinStr2 + "," + joinStr1;
                    return result;
                }
                if (i== 0) {
                    joinStr1 = joinStr1 + result.substring(result.length() - 3,result.length());
                    joinStr2 = result.substring(0,result.length() - 3);
                } else if(i >= 1){
                    int start = 0;
                    if ((end - 3) >= 0){
                        start = end - 3;
                    }else {
                        start = 0;
                    }
                    joinStr1 = result.substring(start,end) + "," + joinStr1;
                    if ((end - 3) <= 0){
                        joinStr2 = result.substring(0,end);
                    }else {
                        joinStr2 = result.substring(0,end - 3);
                    }
                }
            }
            result = joinStr1;
        }
        return result;
    }
    @Override
    public void onStart(int type) {

    }

    @Override
    public void onNetErro(int type) {
        // Only type 302 (networkErrorCode) is handled: the progress dialog closes and a network
        // failure toast appears; other types are ignored.
        if(type == networkErrorCode){
            progressDialog.dismiss();
            ToastUtils.showToast(this, R.string.str_common_network_fail);
        }
    }

    /**
     * Instance field, so it is set before any callback runs even though it is declared after
     * onNetErro.
     */
    private final  int networkErrorCode = 302;
    @Override
    public void onDataParseErro(int type) {
        if(type == networkErrorCode){
            progressDialog.dismiss();
            ToastUtils.showToast(this, R.string.data_parse_erro);
        }
    }

    @Override
    public void onSuccesful(int type, ResponseData<?> responseData) {

    }

    @Override
    public void onError(String msg) {

    }

    private BroadcastReceiver cardAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action; a broadcast without a "card" extra
            // does nothing.
            if (intent.getAction().equals("com.mirilia.card")) {
                CardBean newAddedCard = (CardBean) intent.getSerializableExtra("card");
                if (newAddedCard != null) {
                    dialogHandler.sendEmptyMessage(showDialogMsg);
                    // Index 1 is the value submitRepayment maps to the card pay way.
                    CardManager.getInstance().setSelectedIndex(1);
                    onPwdVerifiedSucc(null);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unrestricted-cards flag is static on SelectPaymentDialogActivity, so it is reset
        // here to keep it from lasting after this screen.
        SelectPaymentDialogActivity.setCardsUnrestricted(false);
        PasswordManager.getInstance().removeListener(this);
        unregisterReceiver(cardAddedReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result) {

    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result) {

    }

    /**
     * Builds a command envelope holding one command, PAYLATERREPAY, so commandNum is 1, and posts
     * it to the active domain's API URL.
     */
    private void submitRepayment() {
        BaseRequestBean baseRequestBean = new BaseRequestBean();
        baseRequestBean.setCommandOrder(new String[]{"PAYLATERREPAY"});
        baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
        RePayReqBean rePayBean = new RePayReqBean();
        baseRequestBean.setCommand(rePayBean);
        RePayReqBean.PaylaterRepay paylaterRepay = rePayBean.new PaylaterRepay();
        // Selected index 1 pays by card with the default card's customer id, 4 pays from the
        // wallet with an empty customer id, and any other index leaves the pay way unset.
        switch (CardManager.getInstance().getSelectedIndex()) {
            case 1:
                paylaterRepay.setPayWay("UnionPay");
                paylaterRepay.setCustomerId(CardManager.getInstance().getDefaultCard(PaylaterServiceAddActivity.this, addressBookId + "").getCustomerId());
                break;
            case 4:
                paylaterRepay.setPayWay("wallet");
                paylaterRepay.setCustomerId("");
                break;
        }
        // The payment evidence is the temporary one held by PasswordService, marked as type
        // "temporary".
        paylaterRepay.setPay_evidence(PasswordService.getTemporaryEvidence());
        paylaterRepay.setPay_evidence_type("temporary");
        rePayBean.setPAYLATERREPAY(paylaterRepay);
        // The JSON is built on the calling thread; only the HTTP post runs through ThreadUtils,
        // and every outcome goes back through dialogHandler as a message code.
        String json = new Gson().toJson(baseRequestBean);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Success means Command.PAYLATERREPAY.Result equals 1 and sends 100;
                            // another result sends 0, and so does a malformed body, or a missing
                            // object whose null optJSONObject result causes the
                            // NullPointerException caught below.
                            if (new JSONObject(result).optJSONObject("Command").optJSONObject("PAYLATERREPAY").optInt("Result") == 1) {
                                dialogHandler.sendEmptyMessage(100);
                            } else {
                                dialogHandler.sendEmptyMessage(0);
                            }
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                            dialogHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        dialogHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onFailure2(Request call, IOException e) {
                        dialogHandler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }
    /**
     * Receives results from background callbacks and applies them on the main thread; it acts on
     * the show, dismiss and finish codes and on the repayment success, failure and no-network codes.
     */
    private Handler dialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case showDialogMsg:
                    progressDialog.show();
                    break;
                case dismissDialogMsg:
                    progressDialog.dismiss();
                    break;
                case finishMsg:
                    finish();
                    break;
                // 100 is the repayment success code from submitRepayment: the dialog closes and
                // the screen finishes.
                case 100:
                    progressDialog.dismiss();
                    finish();
                    break;
                case 2:
                case 0:
                    progressDialog.dismiss();
                    ToastUtils.showToast(PaylaterServiceAddActivity.this, "Repayment failed, please try again.");
                    break;
            }
        }
    };

    @Override
    public void onPayConfirmed() {
        // Clicking detailTv runs its listener, which opens PaylaterListActivity.
        detailTv.performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled payment screens leave the state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case payRequestCode:
                    if (data != null) {
                        // The pay dialog can ask for another payment type: WeChat Pay is handled
                        // by calling this method again with a built request 1413 and paytype 5,
                        // and otherwise the selector opens with cards unrestricted and the
                        // comma-free due amount.
                        boolean needSelectPayType = data.getBooleanExtra("to_select_pay_type", false);
                        if (needSelectPayType) {
                            boolean toWechatPay = data.getBooleanExtra("toWechatPay", false);
                            if (toWechatPay) {
                                Intent wechatPayIntent = new Intent();
                                wechatPayIntent.putExtra("paytype", 5);
                                onActivityResult(1413, RESULT_OK, wechatPayIntent);
                            } else {
                                SelectPaymentDialogActivity.setCardsUnrestricted(true);
                                SelectPaymentDialogActivity.startPayment(PaylaterServiceAddActivity.this, 1413, "$", "USD", Double.parseDouble(paylaterHome.getDue().replaceAll(",","")), false, new int[]{11}, false, CardManager.getInstance().getDefaultCard(PaylaterServiceAddActivity.this, addressBookId + ""), "temporary");
                            }
                        } else {
                            // Without a type change, a newly added card shows the progress dialog
                            // and goes to onPwdVerifiedSucc; otherwise a non-empty password is
                            // passed to PasswordManager, whose outcome arrives through the
                            // PasswordListener callbacks.
                            CardBean newAddedCard = (CardBean) data.getSerializableExtra("newCardAdded");
                            if (newAddedCard != null) {
                                dialogHandler.sendEmptyMessage(showDialogMsg);
                                onPwdVerifiedSucc(null);
                            } else {
                                String pwd = data.getStringExtra("pwd");
                                if (!TextUtils.isEmpty(pwd)) {
                                    dialogHandler.sendEmptyMessage(showDialogMsg);
                                    PasswordManager.getInstance().setPassword(pwd, "pay", "temporary", 1);
                                }
                            }
                        }
                    }
                    break;
                case 1413:
                    // The chosen pay type, 1 if absent, becomes CardManager's selected index, and
                    // the pay dialog reopens on payRequestCode, so its answer comes back to the
                    // branch above.
                    int paytype = data.getIntExtra("paytype", 1);
                    CardManager.getInstance().setSelectedIndex(paytype);
                    PayDialogActivity.startPayDialog(PaylaterServiceAddActivity.this, payRequestCode, "$", "USD", Double.parseDouble(paylaterHome.getDue().replaceAll(",","")), paytype);
                    break;
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(PayMessageEvent event) {
        // Refetches the quota without showing the loading indicator; refreshHandler still hides it
        // and updates the views when the result comes in.
        FetchQuotaTask fetchQuotaTask = new FetchQuotaTask(this, refreshHandler);
        fetchQuotaTask.start();
    }

    @Override
    public void onItemClick(TradeRecord trade) {
        // Nothing opens offline. Trade type "3" opens installment details with the related order
        // id as "billNo"; any other type opens the product order by that id.
        if (NetworkUtils.isNetworkConnected(this)){
            if (trade.getTrade_type().equals("3")) {
                Intent intent = new Intent(this,InstallmentDetailsActivity.class);
                intent.putExtra("billNo",trade.getRelated_order_id());
                startActivity(intent);
            }else {
                ProductOrderInfoActivity.startWithOrderId(this, trade.getRelated_order_id());
            }
        }else {
            ToastUtils.showToast(this, "Network Error!");
        }
    }

    private void updateLayoutForState(int state){
        // State 1 uses the compact card (height 284dp, button margin 12dp, account row at 245dp)
        // and hides the warning text; any other state makes room for the warning (313dp, 25dp,
        // 275dp). All values are converted from dp to pixels.
        if (state == 1){
           RelativeLayout.LayoutParams detailParams = (RelativeLayout.LayoutParams) detailLayout.getLayoutParams();
           detailParams.height = (int) ScreenUtils.dp2px(this,284);
            detailLayout.setLayoutParams(detailParams);

            RelativeLayout.LayoutParams detailTvParams = (RelativeLayout.LayoutParams) detailTv.getLayoutParams();
            detailTvParams.topMargin = (int) ScreenUtils.dp2px(this,12);
            detailTv.setLayoutParams(detailTvParams);

            RelativeLayout.LayoutParams accountLayoutParams = (RelativeLayout.LayoutParams) billAccountLayout.getLayoutParams();
            accountLayoutParams.topMargin = (int) ScreenUtils.dp2px(this,245);
            billAccountLayout.setLayoutParams(accountLayoutParams);

            paymentRequiredTv.setVisibility(View.GONE);
        }else {
            RelativeLayout.LayoutParams detailParams = (RelativeLayout.LayoutParams) detailLayout.getLayoutParams();
            detailParams.height = (int) ScreenUtils.dp2px(this,313);
            detailLayout.setLayoutParams(detailParams);

            RelativeLayout.LayoutParams detailTvParams = (RelativeLayout.LayoutParams) detailTv.getLayoutParams();
            detailTvParams.topMargin = (int) ScreenUtils.dp2px(this,25);
            detailTv.setLayoutParams(detailTvParams);

            RelativeLayout.LayoutParams accountLayoutParams = (RelativeLayout.LayoutParams) billAccountLayout.getLayoutParams();
            accountLayoutParams.topMargin = (int) ScreenUtils.dp2px(this,275);
            billAccountLayout.setLayoutParams(accountLayoutParams);
            paymentRequiredTv.setVisibility(View.VISIBLE);
        }
    }
}
