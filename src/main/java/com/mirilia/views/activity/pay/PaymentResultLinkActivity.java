/*
 * Shows the result of a coupon purchase: it fetches the coupon orders for the paid order and
 * either loads a web page built from their coupon codes or sends the user on to the order list and
 * order details. onCreate reads the order, ticket and pay type from the intent extras, sets up the
 * WebView and, when the network is up, calls requestCouponOrders. The reply reaches
 * CouponOrderResponse, which posts successful data to messageHandler, so onCouponOrderGot3 runs on
 * the main thread. That method filters the orders by status and picks between renderCouponCodes
 * and leaving for the order screens. Each route to the order list first calls closeBuyActivities,
 * so the purchase screens are finished before the list opens.
 */
package com.mirilia.views.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.message.util.DpUtils;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.CouponOrder;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.ActivityStack;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.order.CouponOrderListActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.shop.BusinessTickerDetailActivity;
import com.mirilia.views.activity.shop.OrderInfoActivity;
import com.mirilia.views.activity.shop.YelpDetailActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.webservice.shop.CouponOrderApi;
import com.zhy.autolayout.AutoRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RequestCallback so the weak CouponOrderResponse wrapper can forward error results to
 * it.
 */
public class PaymentResultLinkActivity extends MangerActivity implements RequestCallback {

    private static final String LOG_TAG = "ServiceCenterActivity";
    private static final String KEY_BUSINESS_URL = "key_business_url";

    private static final int MSG_100 = 100;
    private static final int MSG_300 = 300;
    private static final int MSG_400 = 400;
    private static final int MSG_500 = 500;
    private static final int MSG_NET_ERROR = 600;
    private static final int MSG_700 = 700;
    /**
     * Set in onCreate; the only message it handles is MSG_NET_ERROR, which the WebView error
     * callback sends to show the network error layout.
     */
    private Handler handler;

    private WebView webView;
    private AutoRelativeLayout netErrorLayout;
    private LinearLayout couponContainer;
    private TextView titleView;
    private ImageView errorImage;
    private ProgressBar progressBar;
    /**
     * Shown on each page progress update and hidden when progress reaches 100 or when any coupon
     * request result is handled.
     */
    private LoadingIndicator loadingDialog;

    private BusinessTicket ticket;
    /**
     * Holds only the orders still waiting to be used after onCouponOrderGot3 filters them, or the
     * unfiltered list when onSuccesful replaces it; renderCouponCodes reads whichever is current.
     */
    private List<CouponOrder> couponOrders;
    private int uid;
    private Business shopBusiness; // 商家信息
    private Business business;
    /**
     * Replaced by the "orderid" extra whenever the intent has extras, and then null if that key is
     * absent.
     */
    private String orderId = "36937961478763041893";
    /**
     * Chooses which order details screen startOrderInfo opens; null when the extras lack "type".
     */
    private String payType = "";
    /**
     * True when extras exist but lack the key, and false when the intent has no extras at all.
     */
    private boolean shouldToOrderList;
    /**
     * The what value CouponOrderResponse uses to hand a successful result to messageHandler.
     */
    private final static int constCouponOrderMsg = 2;

    /**
     * Created together with the activity on the main thread, so onCouponOrderGot3 runs there
     * whatever thread delivers the API reply.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Any other what value is ignored; the payload is treated as a list of CouponOrder
            // without a type check.
            if (constCouponOrderMsg == message.what) {
                onCouponOrderGot3((List<CouponOrder>) message.obj);
            }
        }
    };
    /**
     * Request code given to loadBusinessCoupons and handed back to the callbacks.
     */
    private final static int constWebRequestOrder = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_result_link_activity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            business = (Business) bundle.getSerializable("business");
            ticket = (BusinessTicket) bundle.getSerializable("businessTicket");
            shouldToOrderList = bundle.getBoolean("shouldToOrderList", true);
            orderId = bundle.getString("orderid");
            payType = bundle.getString("type");
            // Without an explicit ticket, the first ticket of the business is used if it has any;
            // the request's ticket id and the page's source value both come from this ticket.
            if (ticket == null && business != null) {
                if (!ListUtils.isEmpty(business.getTicketList()))
                    ticket = business.getTicketList().get(0);
            }
        }
        // Current user id, sent with the coupon request and as the Uid parameter of the coupon
        // page URL.
        uid = AppApplication.getInstance(getApplicationContext()).getAddressBookDoc().getCurrentUid();
        errorImage = (ImageView) findViewById(R.id.error_image);
        // 网络异常 图标
        Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);
        // 返回
        findViewById(R.id.service_center_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 关闭
        findViewById(R.id.service_center_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        netErrorLayout = (AutoRelativeLayout) findViewById(R.id.service_center_net_err_lyt);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_NET_ERROR) {
                    showNetErrorLayout();
                }
            }
        };

        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
        webView = (WebView) findViewById(R.id.service_center_webview);
        // JavaScript plus wide viewport with overview mode let the coupon page run its scripts and
        // fit the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        WebViewActivity.setWebViewMiriliaAgent(webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only tel: links are taken over: they open the dialer and return true so the
                // WebView skips them; any other URL, or an empty one, returns false and loads in
                // place.
                boolean b = false;
                if (!TextUtils.isEmpty(url)) {
                    url = url.toLowerCase();
                    if (url.startsWith("tel:")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                        b = true;
                    }
                }
                return b;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A load error of the page itself, not of a subresource, brings up the network
                // error layout through the handler above.
                if (request.isForMainFrame()) {
                    // Here handler is the activity field, since this method has no parameter of
                    // that name.
                    handler.sendEmptyMessage(MSG_NET_ERROR);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The handler parameter is the SslErrorHandler and hides the field; it is passed
                // with the view and error to showOnReceivedSslErrorDialog, and nothing else here
                // acts on it.
                showOnReceivedSslErrorDialog(view, handler, error);
            }

        });
        AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        loadingDialog = new LoadingIndicator(this);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // show() runs on every progress step, not just the first; the progress bar and
                // dialog go away only at 100, which is also when the WebView becomes visible.
                loadingDialog.show();
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    loadingDialog.hide();
                    webView.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Created before the request so onCouponOrderGot3 can clear and refill it.
        couponOrders = new ArrayList<>();

        // Offline, the error layout is shown and no coupon request is made.
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNetErrorLayout();
        } else {
            requestCouponOrders();
        }
    }

    private void hideLoading() {
        loadingDialog.hide();
    }

    private void showNetErrorLayout() {
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With shouldToOrderList set, the purchase screens are finished and the coupon order list
        // is started before super finishes this screen, so back lands on the list.
        if (shouldToOrderList) {
            closeBuyActivities();
            startCouponOrderList();
        }
        super.onBackPressed();
    }

    private void showNetErrorRetry() {
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    private void showNetErrorHint() {
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    private void startCouponOrderList() {
        Intent intent = new Intent(this, CouponOrderListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    private void startOrderInfo(boolean showShareWindow) {
        Intent intent;
        // A null payType compares false and falls to OrderInfoActivity; for example "GATEWAY" or
        // "shanhui" opens ShanhuiOrderInfoActivity, and any other value opens OrderInfoActivity.
        if ("shanhui".equalsIgnoreCase(payType) || "gateway".equalsIgnoreCase(payType)) {
            intent = new Intent(this, com.mirilia.views.activity.shop.ShanhuiOrderInfoActivity.class);
        } else {
            intent = new Intent(this, OrderInfoActivity.class);
        }
        intent.putExtra("orderId", orderId);
        intent.putExtra("business", business);
        // True only from onCouponOrderGot3 when every coupon order has status 1.
        intent.putExtra("show_share_window", showShareWindow);
        intent.putExtra("payType", payType);
        startActivity(intent);
    }

    private void closeBuyActivities() {
        // Finishes the purchase-flow screens through their static currentActivity or instance
        // fields, then broadcasts com.mirilia.CONTUNIEBUY to whatever receivers are registered for
        // it.
        ActivityStack.getInstance().finishActivity(SubmitOrderActivity.currentActivity);
        ActivityStack.getInstance().finishActivity(PayDialogActivity.currentActivity);
        ActivityStack.getInstance().finishActivity(BusinessTickerDetailActivity.currentActivity);
        ActivityStack.getInstance().finishActivity(YelpDetailActivity.instance);
        Intent intent = new Intent("com.mirilia.CONTUNIEBUY");
        sendBroadcast(intent);
    }

    /**
     * 请求优惠券
     */
    private void requestCouponOrders() {
        // The ticket id as text, for example 42 becomes "42", or an empty string when there is no
        // ticket.
        String ticketId = "";
        if (ticket != null) {
            ticketId = ticket.getId() + "";
        }

        // The request does not block; its result returns through CouponOrderResponse, and each
        // result path hides the loading dialog.
        CouponOrderApi localCouponOrderApi = new CouponOrderApi(new CouponOrderResponse(this));
        localCouponOrderApi.loadBusinessCoupons(uid, orderId, ticketId, constWebRequestOrder);
    }

    /**
     * 得到优惠券
     *
     * @param pOrderList 优惠券列表
     */
    private void onCouponOrderGot3(List<CouponOrder> pOrderList) {
        LogHelper.logDebug(LOG_TAG, "onCouponOrderGot()");

        if (pOrderList != null) {
            // Cleared before filtering, so a null entry found mid-list leaves it holding only the
            // pending orders seen before that entry.
            couponOrders.clear();

            // Starts true, so an empty list counts as all used and takes the first exit below.
            boolean localHasAllUsed = true;
            // Worked cases: statuses [0, 1] keep the first order and clear the flag, so codes are
            // rendered; [1, 1] keep the flag and open order info with the share window; [3] adds
            // nothing and clears the flag, so the no-pending exit opens order info without it.
            for (CouponOrder localOrder : pOrderList) {
                if (localOrder != null) {
                    // 状态 0：待使用
                    if (localOrder.getStatus() == 0) {
                        couponOrders.add(localOrder);
                    }

                    // 状态 1：已使用
                    localHasAllUsed &= (localOrder.getStatus() == 1);
                } else {
                    // 此时可能数据有问题
                    // 特此返回！
                    return;
                }
            }

            // 如果全部已用，显示我的卡包界面
            if (localHasAllUsed) {
                // Purchase screens finish first, then the list and the details open so details
                // ends on top; finish() removes this screen and return skips the rendering below.
                closeBuyActivities();
                startCouponOrderList();
                startOrderInfo(true);
                finish();
                return;
            }

            // 没有待使用的优惠券
            if (couponOrders.size() == 0) {
                closeBuyActivities();
                startCouponOrderList();
                startOrderInfo(false);
                finish();
                return;
            }
            // Reached only when at least one order has status 0, so renderCouponCodes sees just
            // those orders; runOnUiThread runs the block at once because this already runs on the
            // main thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!ValidationUtils.isEmpty(couponOrders)) {
                        renderCouponCodes();
                    } else {
                        ToastUtils.showToast(PaymentResultLinkActivity.this,
                                getResources().getString(R.string.connection_timeout));
                    }
                    hideLoading();
                }
            });
        } else {
            LogHelper.logDebug(LOG_TAG, "onCouponOrderGot() pOrderList == null");
        }
    }

    @Override
    public void onStart(int requestCode) {
    }

    /**
     * Reached from CouponOrderResponse on a network failure; the toast and dialog are handled
     * through runOnUiThread so they run on the main thread whichever thread calls.
     */
    @Override
    public void onNetErro(int requestCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(PaymentResultLinkActivity.this, getResources().getString(R.string.connection_timeout));
                hideLoading();
            }
        });
    }

    /**
     * A parse failure shows the same timeout message as a network failure.
     */
    @Override
    public void onDataParseErro(int requestCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(PaymentResultLinkActivity.this,
                        getResources().getString(R.string.connection_timeout));
                hideLoading();
            }
        });
    }

    @Override
    public void onSuccesful(int i, final ResponseData<?> responseData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike onCouponOrderGot3, this stores the unfiltered response list, so the first
                // entry may have any status, including 3 for the waiting row.
                couponOrders = (List<CouponOrder>) responseData.getData();
                if (!ValidationUtils.isEmpty(couponOrders)) {
                    renderCouponCodes();
                } else {
                    ToastUtils.showToast(PaymentResultLinkActivity.this,
                            getResources().getString(R.string.connection_timeout));
                }
                hideLoading();
            }
        });
    }

    /**
     * 生成 优惠券代码信息
     */
    private void renderCouponCodes() {
        LayoutInflater localInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 如果已经有了优惠券
        if (!ListUtils.isEmpty(couponOrders)) {
            // Only the first order's status is checked: status 3 shows a single waiting row in
            // place of the web page.
            if (couponOrders.get(0).getStatus() == 3) {// 待分配状态
                View lyCouponNumner = localInflater.inflate(R.layout.couponnubmer_item, null);// 动态创建View
                // 隐藏第一个 TextView，第二个显示等待分配
                View tv_Offest = lyCouponNumner.findViewById(R.id.textview11);// 隐藏
                tv_Offest.setVisibility(View.INVISIBLE);
                TextView tv_money = (TextView) lyCouponNumner.findViewById(R.id.tv_nubmer);
                tv_money.setText(getResources().getString(R.string.waiting_distribution));// 等待分配优惠券

                // 设置高度
                int localChildHeight = DpUtils.dpToPx(this, 60.0F);
                // Full width and 60 dp high, converted to pixels for this screen's density.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, localChildHeight);
                // The row is added only when couponContainer has been set.
                if (couponContainer != null) {
                    couponContainer.addView(lyCouponNumner, llp);
                }
            } else {
                // 拼接 优惠券代码信息
                String _couponCodes = "";
                // Joins codes with commas: A, B, C give "A", then "A,B", then "A,B,C". An empty
                // first code leaves the result empty, so the next code gets no leading comma.
                for (int i = 0; i < couponOrders.size(); i++) {
                    String _couponCode = couponOrders.get(i).getCoupon_code();
                    if (_couponCodes.length() != 0) {
                        _couponCode = _couponCodes + "," + _couponCode;
                    }
                    _couponCodes = _couponCode;
                }
                String tempnickname = AppApplication.getInstance(getApplicationContext()).getAddressBookDoc().getCurrentContact().getFinalName();
                // A null display name becomes empty, so the nickname parameter never carries the
                // text "null".
                tempnickname = tempnickname == null ? "" : tempnickname;
                // Parameters are appended with '&', so the active domain URL must already carry a
                // query string. Without a ticket, an empty source is sent.
                String dataShare = DomainCache.getActiveDomain().getUrl().toString() + "&source=" + (ticket != null ? ticket.getCoupon_other() : "") + "&code=" + _couponCodes
                        + "&nickname=" + Uri.encode(tempnickname) + "&Uid=" + uid
                        + "&Language=" + CSConstants.defaultLanguage + "&Version=" + CSConstants.versionCode + "&System=" + "Android";

                // Country and city are added only when a GPS location exists; SetCountry and
                // SetCity come from sUserLocation, whose province is sent as SetCountry.
                if (LocationConstant.sGpsLocation != null) {
                    dataShare += "&Country=" + Uri.encode(LocationConstant.sGpsLocation.getCountry()) + "&City=" + Uri.encode(LocationConstant.sGpsLocation.getCity());
                    // 渲染用户选择城市
                    dataShare += "&SetCountry=" + Uri.encode(LocationConstant.sUserLocation.getProvince()) + "&SetCity=" + Uri.encode(LocationConstant.sUserLocation.getCity());
                }

                // Loading the page drives onProgressChanged, which keeps the loading dialog up
                // until progress reaches 100.
                webView.loadUrl(dataShare);
            }
        }
    }

    /**
     * Holds the activity weakly. A success is forwarded to messageHandler, and errors are logged
     * and forwarded to the activity. Once the activity is gone, results are dropped.
     */
    private static class CouponOrderResponse implements RequestCallback {

        /**
         * Weak so a pending request does not keep a finished activity in memory.
         */
        WeakReference<PaymentResultLinkActivity> activityRef;

        public CouponOrderResponse(PaymentResultLinkActivity pActivity) {
            activityRef = new WeakReference<PaymentResultLinkActivity>(pActivity);
        }

        @Override
        public void onStart(int pRequestCode) {

        }

        @Override
        public void onNetErro(int pRequestCode) {
            LogHelper.logDebug(LOG_TAG, "CouponOrderPresenterResponse.onNetErro()");

            PaymentResultLinkActivity localActivity = activityRef.get();
            if (localActivity != null) {
                // The activity's own handler then posts its toast and dialog work through
                // runOnUiThread.
                localActivity.onNetErro(pRequestCode);
            }
        }

        @Override
        public void onDataParseErro(int pRequestCode) {
            LogHelper.logDebug(LOG_TAG, "CouponOrderPresenterResponse.onDataParseErro()");

            PaymentResultLinkActivity localActivity = activityRef.get();
            if (localActivity != null) {
                localActivity.onDataParseErro(pRequestCode);
            }
        }

        @Override
        public void onSuccesful(int pRequestCode, ResponseData<?> pData) {
            LogHelper.logDebug(LOG_TAG, "CouponOrderPresenterResponse.onSuccesful()");

            PaymentResultLinkActivity localActivity = activityRef.get();
            if (localActivity != null) {
                // 消息
                final android.os.Message message = localActivity.messageHandler
                        .obtainMessage(constCouponOrderMsg);
                // Only the payload travels in the message, and onCouponOrderGot3 reads it as the
                // order list; the activity's own onSuccesful is not called on this path.
                message.obj = pData.getData();
                message.sendToTarget();
            }
        }
    }
}
