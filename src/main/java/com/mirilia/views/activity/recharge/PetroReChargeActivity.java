/*
 * Runs a two-tab fuel-card top-up screen. On creation it posts a SINOPECREGLIST command for the
 * current user; on success it builds one RechargeCardFragment per tab and fills each with its
 * product list and first saved card. A RechargeOrderBean event from a fragment records the chosen
 * item and opens the payment-password dialog. A verified password, a card-added broadcast, or a
 * third-party payment event then leads to submitRecharge, which posts an ADDRECHARGECOUPON
 * command. Network callbacks report back through uiHandler message codes, and submitRecharge reads
 * sinopecResponse, so the registration list must have loaded before any submission.
 */
package com.mirilia.views.activity.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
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
import com.mirilia.handler.ActivityWeakHandler;
import com.mirilia.handler.PayResultHandler;
import com.mirilia.handler.PaymentResultHandler;
import com.mirilia.holder.IdNameExtraBean;
import com.mirilia.holder.IdNameRemarkBean;
import com.mirilia.holder.RechargeOrderBean;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.common.CommonDataBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.recharge.AddRechargeReqBean;
import com.mirilia.model.recharge.AddRechargeResBean;
import com.mirilia.model.recharge.RechargeBean;
import com.mirilia.model.recharge.SinopecRegReqBean;
import com.mirilia.model.recharge.SinopecRegResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.pay.PayRequests;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.adapters.recharge.FragmentPageAdapter;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog3;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.fragments.recharge.RechargeCardFragment;
import com.mirilia.webservice.home.PasswordService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PasswordManager.PasswordListener so the outcome of a password check arrives in
 * onError, onPwdVerifiedFailed or onPwdVerifiedSucc; the listener is added in onCreate and removed
 * in onDestroy.
 */
public class PetroReChargeActivity extends FragmentActivity implements PasswordManager.PasswordListener {
    /**
     * Extra uiHandler codes, kept apart from the 0, 1, 5 and 6 codes that the network callbacks
     * send; this one only hides loadingDialog.
     */
    private final int MSG_DISMISS_LOADING = 12312;
    private final int MSG_SHOW_LOADING = 123123;

    private ImageView networkErrorIcon;

    private AppToolbar toolbar;//标题栏

    private LinearLayout petrochinaTab;//中石油TAB
    private TextView petrochinaTabText;//中石油字样
    private View petrochinaTabLine;//中石油线

    private LinearLayout sinopecTab;//中石化TAB
    private TextView sinopecTabText;//中石化字样
    private View sinopecTabLine;//中石化线

    private ViewPager viewPager;

    private View networkErrorView;//无网络页面

    private LoadingDialog2 progressDialog;

    private LoadingDialog3 loadingDialog;//加载动画

    /**
     * Index 0 holds the fragment created with type 2 and index 1 the one created with type 1. The
     * list is built only when the registration list loads, so it stays null until then.
     */
    private List<RechargeCardFragment> tabFragments;
    private List<RechargeBean> rechargeList;
    private FragmentPageAdapter pagerAdapter;

    /**
     * Parsed registration-list reply. It is written in the network callback and read in uiHandler
     * case 1 and in submitRecharge for the business id and goods id/name.
     */
    private BaseResponseBean<SinopecRegResBean> sinopecResponse;
    /**
     * Reply to the recharge submission; uiHandler case 5 reads its order id.
     */
    private BaseResponseBean<AddRechargeResBean> addRechargeResponse;

    private int userId;

    private final int REQUEST_CODE_RESERVED = 6545;
    private final int TAB_INDEX_RESERVED = 2;
    private final int PAY_TYPE_RESERVED = 1;

    /**
     * Card item chosen in the active tab's fragment, set in onRechargeEvent; submitRecharge reads
     * gamenum from this field rather than from its argument.
     */
    private RechargeBean selectedRecharge;
    private String currencySymbol = "¥";
    private String currencyCode = "CNY";
    /**
     * Mirrors the active page: 2 for page 0 and 1 for any other page, set in onPageSelected. It
     * starts at 2 because the pager opens on page 0. submitRecharge picks goods_id1/name1 when it
     * is 1 and goods_id2/name2 otherwise.
     */
    private int selectedPayType = 2;
    /**
     * Parsed from pendingRecharge's act_price in onRechargeEvent and passed to every payment
     * dialog as the amount.
     */
    private double actualPrice;
    /**
     * Recharge item carried by the latest RechargeOrderBean. Every submitRecharge call in this
     * class passes it, and the third-party pay requests send its act_price string.
     */
    private RechargeBean pendingRecharge;
    private PaymentResultHandler topupHandler;
    /**
     * Set in onResume or onRechargeEvent only while empty, so it stays the same for every payment
     * attempt while this activity lives.
     */
    private String orderId;
    private CardBean selectedCard;
    /**
     * Created on the first third-party payment and then reused with setPayType; onAliEvent passes
     * it to PayRequests.attachHandler.
     */
    private PayResultHandler payHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_petrol_top_up);
        // Registers for the RechargeOrderBean, IdNameRemarkBean and IdNameExtraBean subscribers
        // below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        PasswordManager.getInstance().addListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mirilia.card");
        // Registering with the inner-broadcast permission means only senders holding it can reach
        // cardAddedReceiver; onDestroy unregisters it.
        registerReceiver(cardAddedReceiver, filter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);

        // The uid is read once and reused for order ids, stored evidence lookup and default-card
        // lookup.
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();

        // Views must exist before the listeners are attached and before the request, because
        // requestSinopecRegList shows progressDialog, which is created in initViews.
        initViews();//加载视图
        initListeners();//加载监听

        // The pager is built only when this request succeeds; on any failure the dialogs close and
        // the pager gets no adapter.
        requestSinopecRegList(userId + "");
    }

    /**
     * 加载视图.
     */
    private void initViews() {
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Plays the animated error drawable in the icon, caching the decoded source on disk.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_recharge_petrol);

        petrochinaTab = (LinearLayout) findViewById(R.id.layout_activity_recharge_petrol_tab_petrochina);
        petrochinaTabText = (TextView) findViewById(R.id.tv_activity_recharge_petrol_tab_petrochina);
        petrochinaTabLine = findViewById(R.id.v_activity_recharge_petrol_tab_petrochina);

        sinopecTab = (LinearLayout) findViewById(R.id.layout_activity_recharge_petrol_tab_sinopec);
        sinopecTabText = (TextView) findViewById(R.id.tv_activity_recharge_petrol_tab_sinopec);
        sinopecTabLine = findViewById(R.id.v_activity_recharge_petrol_tab_sinopec);

        viewPager = (ViewPager) findViewById(R.id.vp_activity_recharge_petrol);

        networkErrorView = findViewById(R.id.ic_gold_ay_convert_network_error);

        progressDialog = new LoadingDialog2(this);

        loadingDialog = new LoadingDialog3(this);//加载动画
    }

    /**
     * 加载监听.
     */
    private void initListeners() {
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


        // Tab clicks only move the pager; the page-change listener below recolours the tabs and
        // updates selectedPayType.
        petrochinaTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });


        sinopecTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 highlights the first tab; every other position highlights the second.
                if (position == 0) {
                    petrochinaTabText.setTextColor(getResources().getColor(R.color.c_txt_ff5155));
                    petrochinaTabLine.setBackgroundColor(getResources().getColor(R.color.c_bg_ff5155));

                    sinopecTabText.setTextColor(getResources().getColor(R.color.c_txt_333333));
                    sinopecTabLine.setBackgroundColor(getResources().getColor(R.color.c_bg_ffffff));
                    selectedPayType = 2;
                } else {
                    sinopecTabText.setTextColor(getResources().getColor(R.color.c_txt_ff5155));
                    sinopecTabLine.setBackgroundColor(getResources().getColor(R.color.c_bg_ff5155));

                    petrochinaTabText.setTextColor(getResources().getColor(R.color.c_txt_333333));
                    petrochinaTabLine.setBackgroundColor(getResources().getColor(R.color.c_bg_ffffff));
                    selectedPayType = 1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Creates new lists and both fragments on each call and sets a new adapter. The order of the
     * add calls fixes the index mapping that onRechargeEvent and uiHandler case 1 rely on.
     */
    private void initViewPager() {
        rechargeList = new ArrayList<>();
        tabFragments = new ArrayList<>();
        RechargeCardFragment fragment0 = RechargeCardFragment.newInstance(2);
        RechargeCardFragment fragment1 = RechargeCardFragment.newInstance(1);
        tabFragments.add(fragment0);
        tabFragments.add(fragment1);

        pagerAdapter = new FragmentPageAdapter(getSupportFragmentManager(), tabFragments);
        viewPager.setAdapter(pagerAdapter);
    }


    /**
     * Builds a request holding one command name, its count and a body with the uid, serialises it
     * to JSON on the calling thread, then posts it from a ThreadUtils worker.
     */
    private void requestSinopecRegList(String userId) {
        progressDialog.show();
        final BaseRequestBean request = new BaseRequestBean();
        request.setCommandOrder(new String[]{"SINOPECREGLIST"});
        // The count is taken from the order array's length so the two stay in step; here it is 1.
        request.setCommandNum(request.getCommandOrder().length);

        request.setCommand(new SinopecRegReqBean());
        // The body is an inner class, so it needs the enclosing SinopecRegReqBean just placed on
        // the request, hence the qualified new.
        SinopecRegReqBean.SinopecRegList body = ((SinopecRegReqBean) request.getCommand()).new SinopecRegList();
        body.setUid(userId);
        ((SinopecRegReqBean) request.getCommand()).setSINOPECREGLIST(body);

        final String json = new Gson().toJson(request);

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(PetroReChargeActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(), json,
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    //解析
                                    Type type = new TypeToken<BaseResponseBean<SinopecRegResBean>>() {
                                    }.getType();
                                    // Kept in a field so that uiHandler case 1 can read the parsed
                                    // data after the message arrives.
                                    sinopecResponse = new Gson().fromJson(response, type);

                                    // The server time is recorded only when it is positive, so a
                                    // zero or absent unixTime leaves TimestampHolder as it was.
                                    if (sinopecResponse.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(sinopecResponse.getUnixTime());
                                    }


                                    // Result 1 sends code 1, which builds the pager. Any other
                                    // result, or any exception while parsing or walking the getter
                                    // chain (including a null link), sends code 0, which only
                                    // closes the dialogs.
                                    if (sinopecResponse.getCommand().getSINOPECREGLIST().getResult() == 1) {
                                        uiHandler.sendEmptyMessage(1);
                                    } else {
                                        uiHandler.sendEmptyMessage(0);
                                    }
                                } catch (Exception e) {
                                    uiHandler.sendEmptyMessage(0);
                                }
                            }

                            @Override
                            public void onStart2() {
                                // Code 0 is sent both when the callback reports start and on
                                // failure; it only closes the dialogs.
                                uiHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailure2(Request request, IOException e) {
                                uiHandler.sendEmptyMessage(0);
                            }
                        });
            }
        });

    }

    /**
     * Posts the ADDRECHARGECOUPON command for the given item. It needs sinopecResponse with loaded
     * data and the selectedRecharge field set, since both are dereferenced on the calling thread.
     * act_price and sale_price must parse as doubles, or Double.parseDouble throws
     * NumberFormatException.
     */
    private void submitRecharge(RechargeBean selectedRecharge) {
        uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);

        final BaseRequestBean request = new BaseRequestBean();
        request.setCommandOrder(new String[]{"ADDRECHARGECOUPON"});
        request.setCommandNum(request.getCommandOrder().length);

        request.setCommand(new AddRechargeReqBean());
        AddRechargeReqBean.AddRecharge body = ((AddRechargeReqBean) request.getCommand()).new AddRecharge();

        // Prices arrive as strings and are sent back through double concatenation, so an act_price
        // of "100" goes out as "100.0" in act_price and in whichever amount field the pay branch
        // fills.
        double actPrice = Double.parseDouble(selectedRecharge.getAct_price());//实际价格
        double salePrice = Double.parseDouble(selectedRecharge.getSale_price());//面额

        // A temporary evidence held by PasswordService takes priority. Only when it is null or
        // empty is the fixed evidence stored for this uid sent, tagged "fixed".
        if (TextUtils.isEmpty(PasswordService.getTemporaryEvidence())) {
            body.setPay_evidence_type("fixed");
            body.setPay_evidence(PasswordService.loadFixedEvidence(this, userId + ""));
        } else {
            body.setPay_evidence_type("temporary");
            body.setPay_evidence(PasswordService.getTemporaryEvidence());
        }

        // CardManager's selected index decides the split. For act_price 95: index 1 sends
        // pay_money "95.0" and balance "0", plus the default card's customer id when it has one.
        // Index 4 sends balance "95.0" and pay_money "0". Indexes 2 and 5 send "0" for both. Any
        // other index leaves pay_way and both amounts unset.
        int selectedIndex = CardManager.getInstance().getSelectedIndex();
        if (selectedIndex == 1) {
            body.setPay_way("UnionPay");
            CardBean card = CardManager.getInstance().getDefaultCard(this, userId + "");
            if (card != null && !StringUtils.isEmpty(card.getCustomerId())) {
                body.setCustomer_id(card.getCustomerId());
            }
            body.setBalance_price("0");
            body.setPay_money(actPrice + "");
        } else if (selectedIndex == 4) {
            body.setPay_way("Wallet");
            body.setBalance_price(actPrice + "");
            body.setPay_money("0");
        } else if (selectedIndex == 2) {
            body.setPay_way("Alipay");
            body.setBalance_price("0");
            body.setPay_money("0");
        } else if (selectedIndex == 5) {
            body.setPay_way("Winxin");
            body.setBalance_price("0");
            body.setPay_money("0");
        }

        body.setAct_price(actPrice + "");//实际价格
        body.setSale_price(salePrice + "");//面额
        // gamenum is read from the field set in onRechargeEvent, while cardnum and the prices come
        // from the argument.
        body.setCard_num(this.selectedRecharge.getGamenum());//加油卡卡号
        body.setCardnum(selectedRecharge.getCardnum());//油品卡号
        body.setUid(userId + "");//用户ID
        body.setOrder_id(orderId);//订单号
        body.setRatecode("CNY");//货币编号
        body.setBusiness_id(sinopecResponse.getCommand().getSINOPECREGLIST().getBusiness_id());//商户编号
        body.setCurrency_symbols(selectedRecharge.getCurrency());//货币符号
        body.setType("3");
        // selectedPayType 1, set by the second page, selects the first goods pair; any other value
        // selects the second pair.
        if (selectedPayType == 1) {
            body.setGoods_id(sinopecResponse.getCommand().getSINOPECREGLIST().getData().getGoods_id1());//商品ID
            body.setGoods_name(sinopecResponse.getCommand().getSINOPECREGLIST().getData().getGoods_name1());//商品名字
        } else {
            body.setGoods_id(sinopecResponse.getCommand().getSINOPECREGLIST().getData().getGoods_id2());//商品ID
            body.setGoods_name(sinopecResponse.getCommand().getSINOPECREGLIST().getData().getGoods_name2());//商品名字
        }

        ((AddRechargeReqBean) request.getCommand()).setADDRECHARGECOUPON(body);

        final String json = new Gson().toJson(request);

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(PetroReChargeActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(), json,
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    //解析
                                    Type type = new TypeToken<BaseResponseBean<AddRechargeResBean>>() {
                                    }.getType();
                                    // Stored so that uiHandler case 5 can take the server's order
                                    // id from it.
                                    addRechargeResponse = new Gson().fromJson(response, type);

                                    if (addRechargeResponse.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(addRechargeResponse.getUnixTime());
                                    }
                                    // Result 1 sends code 5, which hands off the order and
                                    // finishes. Any other result or any parse exception sends code
                                    // 6, which shows the failure toast.
                                    if (addRechargeResponse.getCommand().getADDRECHARGECOUPON().getResult() == 1) {
                                        uiHandler.sendEmptyMessage(5);
                                    } else {
                                        uiHandler.sendEmptyMessage(6);
                                    }
                                } catch (Exception e) {
                                    uiHandler.sendEmptyMessage(6);
                                }
                            }

                            @Override
                            public void onStart2() {
                                // Start and network failure send code 0, which closes the dialogs
                                // without any toast.
                                uiHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailure2(Request request, IOException e) {
                                uiHandler.sendEmptyMessage(0);
                            }
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only an empty order id is replaced, so returning from a payment screen keeps the id
        // already sent with that payment.
        if (TextUtils.isEmpty(orderId)) {
            orderId = generateOrderId();
        }
    }

    //生成订单号.
    private String generateOrderId() {
        // Concatenates the uid and the current epoch milliseconds, e.g. uid 42 at 1000 ms gives
        // "421000".
        return userId + "" + System.currentTimeMillis();
    }

    private PaymentResultHandler getTopupHandler() {
        // Created once with the tag "topup"; the same instance supplies and receives the message
        // in uiHandler case 5.
        if (topupHandler == null) {
            topupHandler = new PaymentResultHandler(this, "topup");
        }
        return topupHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 1010 and 1011 go only to the superclass. Other codes are handled only when
        // they equal RESULT_OK, and those never reach super.
        if (resultCode == 1010) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 1011) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 2 is used for every PayDialogActivity launched by this class, so
                // every pay dialog outcome lands here.
                case 2:
                    if (data != null) {
                        // The pay dialog returns one of three things: a request to choose another
                        // pay type, a newly added card, or an entered password.
                        boolean isToSelectPayType = data.getBooleanExtra("to_select_pay_type", false);
                        if (isToSelectPayType) {
                            boolean isToWechatPay = data.getBooleanExtra("toWechatPay", false);
                            // Re-enters this method as if the selector had returned paytype 5,
                            // skipping SelectPaymentDialogActivity entirely.
                            if (isToWechatPay) {
                                Intent intent = new Intent().putExtra("paytype", 5);
                                onActivityResult(1413, RESULT_OK, intent);
                                return;
                            }
                            // Launched with request code 1413 so its choice comes back to the case
                            // below.
                            SelectPaymentDialogActivity.startPayment(this, 1413, currencySymbol, currencyCode, actualPrice, false, new int[0], false,
                                    CardManager.getInstance().getDefaultCard(this, userId + ""), "temporary");
                        } else {
                            CardBean newCard = (CardBean) data.getSerializableExtra("newCardAdded");
                            if (newCard != null) {
                                uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                                // A newly added card goes straight to submission;
                                // onPwdVerifiedSucc ignores its argument, so null is accepted.
                                onPwdVerifiedSucc(null);
                            } else {
                                String pwd = data.getStringExtra("pwd");
                                if (!TextUtils.isEmpty(pwd)) {
                                    uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                                    // The check result comes back through the PasswordListener
                                    // callbacks, which either submit, show the wrong-password
                                    // dialog or hide the loading dialog.
                                    PasswordManager.getInstance().setPassword(pwd, "pay", "temporary", 1);
                                }
                            }

                        }
                    }

                    break;
                case 1413:
                    // paytype falls back to PAY_TYPE_RESERVED (1) when the extra is absent. It is
                    // stored as CardManager's selected index, which later decides pay_way in
                    // submitRecharge.
                    int paytype = data.getIntExtra("paytype", PAY_TYPE_RESERVED);
                    CardManager.getInstance().setSelectedIndex(paytype);
                    if (paytype == 5) {
                        // The first third-party payment creates payHandler; later ones only switch
                        // its pay type.
                        if (payHandler == null) {
                            payHandler = new PayResultHandler(PetroReChargeActivity.this, PayResultHandler.PAY_TYPE_WECHAT);
                        } else {
                            payHandler.setPayType(PayResultHandler.PAY_TYPE_WECHAT);
                        }


                        //判断中石油还是中石化
                        if (selectedPayType == 1) {
                            PayRequests.wechatPay(this, payHandler, orderId, pendingRecharge.getAct_price(),
                                    "Sample-test", 3);
                        } else {
                            PayRequests.wechatPay(this, payHandler, orderId, pendingRecharge.getAct_price(),
                                    "Sample-test", 4);
                        }


                    } else if (paytype == 2) {
                        if (payHandler == null) {
                            payHandler = new PayResultHandler(PetroReChargeActivity.this, PayResultHandler.PAY_TYPE_ALIPAY);
                        } else {
                            payHandler.setPayType(PayResultHandler.PAY_TYPE_ALIPAY);
                        }

                        PayRequests.aliPay(this, payHandler, orderId, pendingRecharge.getAct_price(), "test");
                    } else {
                        // Any other pay type reopens the pay dialog with the default card under
                        // request code 2, so its result returns to case 2 above.
                        int id = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
                        PayDialogActivity.startPayDialogWithCard(this, 2, currencySymbol,
                                currencyCode, actualPrice, paytype, CardManager.getInstance().getDefaultCard(this, id + ""));
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handler 部分.
     */

    private ActivityWeakHandler uiHandler = new ActivityWeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 0 closes the dialogs, 1 builds the pager from the loaded list, 5 passes the
            // order to the top-up handler and closes, 6 shows the failure toast, and the two MSG_
            // codes hide or show loadingDialog.
            switch (msg.what) {
                case 0:
                    //加载失败
                    progressDialog.dismiss();
                    loadingDialog.dismiss();
                    break;
                case 1:
                    //加载成功
                    progressDialog.dismiss();
                    loadingDialog.dismiss();
                    // Must run before the fragments are filled, because it creates tabFragments.
                    initViewPager();

                    // The fragment at index 0 receives prolist2 and the first gameid2 entry; the
                    // fragment at index 1 receives prolist1 and the first gameid1 entry. Card
                    // views are updated only when the id list has at least one element.
                    if (sinopecResponse.getCommand().getSINOPECREGLIST().getData().getProlist1() != null) {
                        tabFragments.get(0).setRechargeList(sinopecResponse.getCommand().getSINOPECREGLIST().getData().getProlist2());
                    }
                    if (sinopecResponse.getCommand().getSINOPECREGLIST().getData().getGameid2() != null &&
                            sinopecResponse.getCommand().getSINOPECREGLIST().getData().getGameid2().size() > 0) {
                        tabFragments.get(0).updateCardView(true,
                                sinopecResponse.getCommand().getSINOPECREGLIST().getData().getGameid2().get(0));
                    }

                    if (sinopecResponse.getCommand().getSINOPECREGLIST().getData().getProlist2() != null) {
                        tabFragments.get(1).setRechargeList(sinopecResponse.getCommand().getSINOPECREGLIST().getData().getProlist1());
                    }
                    if (sinopecResponse.getCommand().getSINOPECREGLIST().getData().getGameid1() != null &&
                            sinopecResponse.getCommand().getSINOPECREGLIST().getData().getGameid1().size() > 0) {
                        tabFragments.get(1).updateCardView(true,
                                sinopecResponse.getCommand().getSINOPECREGLIST().getData().getGameid1().get(0));
                    }
                    break;
                case 5:
                    //充值成功
                    progressDialog.dismiss();
                    loadingDialog.dismiss();

                    Message resultMsg = getTopupHandler().obtainMessage();
                    resultMsg.what = 1;
                    // The order id from the server reply travels as obj with what 1; the activity
                    // then finishes, so nothing here runs after the handoff.
                    resultMsg.obj = addRechargeResponse.getCommand().getADDRECHARGECOUPON().getOrder_id();
                    getTopupHandler().sendMessage(resultMsg);
                    finish();

                    break;
                case 6:
                    //充值失败
                    loadingDialog.dismiss();
                    progressDialog.dismiss();
                    ToastUtils.showToast(PetroReChargeActivity.this, "充值失败");
                    break;
                case MSG_DISMISS_LOADING:
                    loadingDialog.dismiss();
                    break;
                case MSG_SHOW_LOADING:
                    loadingDialog.show();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 接收卡的广播.
     */
    private BroadcastReceiver cardAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the action registered in onCreate. A card extra forces selected index
            // 1, so submitRecharge takes the card branch using the default card's customer id.
            // Submission then starts at once without another password step.
            if (intent.getAction().equals("com.mirilia.card")) {
                CardBean newCard = (CardBean) intent.getSerializableExtra("card");
                if (newCard != null) {
                    selectedCard = newCard;
                    uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                    CardManager.getInstance().setSelectedIndex(1);
                    onPwdVerifiedSucc(null);
                }
            }
        }
    };


    /**
     * Delivered on the main thread. The current page decides which fragment's selected card is
     * read; the item and currency symbol come from the event on both branches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeEvent(RechargeOrderBean rechargeOrderBean) {
        if (viewPager.getCurrentItem() == 0) {
            selectedRecharge = tabFragments.get(0).getSelectedCard();
            pendingRecharge = rechargeOrderBean.getRecharge();
            currencySymbol = rechargeOrderBean.getRecharge().getCurrency();
        } else {
            selectedRecharge = tabFragments.get(1).getSelectedCard();
            pendingRecharge = rechargeOrderBean.getRecharge();
            currencySymbol = rechargeOrderBean.getRecharge().getCurrency();
        }
        // Creates the order id here as well in case the event arrives while the id is still empty.
        if (TextUtils.isEmpty(orderId)) {
            orderId = generateOrderId();
        }

        // Parsed before the null check, so a non-numeric act_price throws even when no card is
        // selected.
        actualPrice = Double.parseDouble(pendingRecharge.getAct_price());
        // Request code 2 and type 4 here match the retry dialog, so both return to
        // onActivityResult case 2.
        if (null!=selectedRecharge){
            //请求支付密码
            PayDialogActivity.startPayDialog(this, 2, currencySymbol, currencyCode, actualPrice, 4);
        }else {
            ToastUtils.showToast(this,"请选择加油卡");
        }

    }

    @Override
    protected void onDestroy() {
        // Undoes the three registrations made in onCreate: EventBus, the card receiver and the
        // password listener.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(cardAddedReceiver);
        PasswordManager.getInstance().removeListener(this);
    }


    @Override
    public void onError(String msg) {
        // Only loadingDialog is hidden; progressDialog is left as it is.
        uiHandler.sendEmptyMessage(MSG_DISMISS_LOADING);
    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result) {
        uiHandler.sendEmptyMessage(MSG_DISMISS_LOADING);
        // Reads errorNum from the result, so this callback needs a non-null result.
        showWrongPasswordDialog(result.errorNum);
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result) {
        // The argument is not used; every success submits pendingRecharge, which is why card-added
        // paths pass null.
        submitRecharge(pendingRecharge);
    }


    private void showWrongPasswordDialog(int errorNum) {
        // Allows five attempts: errorNum 3 gives leftNum 2 and a retry dialog showing that count;
        // errorNum 5 or more gives leftNum of 0 or less and a dialog whose OK finishes the
        // activity.
        int leftNum = 5 - errorNum;
        if (leftNum > 0) {
            String title = "";
            final String text = String.format(getString(R.string.wrong_payment_password_1), leftNum);
            final ConfirmDialog2 dialog = new ConfirmDialog2(this, title, text, false, true);
            dialog.setOkButton(getString(R.string.try_again), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The retry reopens the pay dialog under request code 2 with the same amount
                    // and type 4, so the new password follows the same path.
                    PayDialogActivity.startPayDialogWithFlags(PetroReChargeActivity.this,
                            2, currencySymbol,
                            currencyCode,
                            actualPrice,
                            4, null, false, false);
                }
            });
            dialog.setCancelButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Both branches offer the same forgot-password screen, opened with the
                    // GG_CHECK origin flag.
                    Intent intent = new Intent(PetroReChargeActivity.this, CreditCardForgetActivity.class);
                    Bundle data = new Bundle();
                    intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent.putExtras(data);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            String title = "";
            final String text = getString(R.string.wrong_payment_password_2);
            final ConfirmDialog2 dialog = new ConfirmDialog2(this, title, text, false, true);
            dialog.setOkButton(getString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setCancelButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(PetroReChargeActivity.this, CreditCardForgetActivity.class);
                    Bundle data = new Bundle();
                    intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent.putExtras(data);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
            });
            // This is the final-attempt branch, so the dialog cannot be dismissed by back or
            // outside touches.
            dialog.setDismissable(false, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAliEvent(IdNameRemarkBean alipayResultBean) {
        // Id 9000 submits the recharge and toasts "success". Ids 0, 6001 and -5 close both dialogs
        // with a toast. Id 1 passes the name string and payHandler to PayRequests.attachHandler.
        // Any other id is ignored.
        switch (alipayResultBean.getId()) {
            case 9000:
                submitRecharge(pendingRecharge);

                ToastUtils.showToast(this,"success");
                break;
            case 0:
                progressDialog.dismiss();
                loadingDialog.dismiss();

                ToastUtils.showToast(this,"system error");
                break;
            case 6001:
                progressDialog.dismiss();
                loadingDialog.dismiss();

                ToastUtils.showToast(this,"cancel");
                break;
            case 1:

                PayRequests.attachHandler(
                        this,
                        payHandler,
                        alipayResultBean.getName());
                break;
            case -5:
                progressDialog.dismiss();
                loadingDialog.dismiss();

                ToastUtils.showToast(this,"error");
                break;
            default:
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechartEvent(IdNameExtraBean bean) {
        // Id 10 submits the recharge. Id 1 casts the extra to CommonDataBean for
        // PayRequests.handleCommonData, so any other extra type throws ClassCastException. Ids 0,
        // -1, -2 and 123 close both dialogs with toasts. Other ids only toast the code and
        // message.
        switch (bean.getId()) {
            case 10:
                submitRecharge(pendingRecharge);
                ToastUtils.showToast(this, "errCode::" + bean.getId() + " Msg::" + bean.getName());
                break;
            case 1:
                PayRequests.handleCommonData(this, (CommonDataBean) bean.getExtra());
                break;
            case 0:
                progressDialog.dismiss();
                loadingDialog.dismiss();
                ToastUtils.showToast(this, "支付失败,请重新支付");
                break;
            case -1:
                progressDialog.dismiss();
                loadingDialog.dismiss();
                ToastUtils.showToast(this, "支付失败,请重新支付");
                ToastUtils.showToast(this, "errCode::" + bean.getId() + " Msg::" + bean.getName());
                break;
            case -2:
                progressDialog.dismiss();
                loadingDialog.dismiss();
                ToastUtils.showToast(this, "支付取消,请重新支付");
                ToastUtils.showToast(this, "errCode::" + bean.getId() + " Msg::" + bean.getName());
                break;
            case 123:
                progressDialog.dismiss();
                loadingDialog.dismiss();
                ToastUtils.showToast(this, bean.getName());
                break;
            default:
                ToastUtils.showToast(this, "errCode::" + bean.getId() + " Msg::" + bean.getName());
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both dialogs close whenever the screen stops; later handler messages can show
        // loadingDialog again.
        loadingDialog.dismiss();
        progressDialog.dismiss();
    }

}
