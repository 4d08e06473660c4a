/*
 * Shows the details of one recharge order fetched from the API by order id. onCreate reads the
 * order id and a reward flag from the launching intent and binds the views. If the network is up
 * and the id is non-empty, it posts a Gson-built detail request and shows a loading dialog. The
 * HTTP callback parses the reply into the shared responseBean field and reports to handler with
 * message 0 for an error, or with 1 through onOrderDetailLoaded for success. Message 1 then queues
 * MSG_SHOW_DETAIL, which fills the views from responseBean and may open a reward dialog whose
 * button leads to an assets screen or a web page.
 */
package com.mirilia.views.activity.recharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.mall.ProductGoodsBean;
import com.mirilia.model.mall.ProductOrderInfoRequestBean;
import com.mirilia.model.mall.ProductOrderInfoResponseBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.gold.AssetsActivity;
import com.mirilia.views.common.dialog.CommonDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.web.common.UniversalWebActivity;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeOrderInfoActivity extends MangerActivity implements
        View.OnClickListener {

    /**
     * Public static, so every instance shares it and other classes can read it.
     * onOrderDetailLoaded sets it from the order's currency, and it prefixes the total, save and
     * pay amounts.
     */
    public static String currencySymbol;
    private final int MSG_RESERVED = 11;
    /**
     * Handler codes: MSG_SHOW_DETAIL fills the views from responseBean, and MSG_DISMISS_ALERT
     * closes alertDialog if it is showing. The error and success codes 0 and 1 are used as plain
     * literals.
     */
    private final int MSG_SHOW_DETAIL = 7;
    private final int MSG_DISMISS_ALERT = 6;
    public static final String TAG = "ProductOrderInfoActivity";
    private static final String ORDER_ID_EXTRA = "orderId";
    /**
     * Extra key for the reward flag; when it is true, MSG_SHOW_DETAIL may open a reward dialog.
     * start() puts only the order id, so launches through it leave the flag false.
     */
    private static final String PRESENT_IPOINT_EXTRA = "presentipoint";
    private TextView totalPriceText, saveText, payText, timeText, idText,statusText,faceValueText,amountText,numberText;
    private ImageView statusIcon;
    private int userId;
    private LinearLayout contentLayout;
    private LoadingDialog2 loadingDialog;
    private View networkErrorLayout;
    private String orderId;
    private String currency;
    private AlertDialog alertDialog;
    /**
     * The HTTP callback writes it and the handler and dialog click listeners read it later. After
     * a reply that fails to parse it can be null.
     */
    private BaseResponseBean<ProductOrderInfoResponseBean> responseBean;
    private boolean presentIpointPending = false;
    private AppToolbar toolbar;
    private ImageView networkErrorIcon;
    /**
     * A null or empty order id makes onCreate show the network error layout instead of sending a
     * request.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, RechargeOrderInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ORDER_ID_EXTRA, orderId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Builds a two-button dialog. type 0 opens AssetsActivity with the order's country and unit
     * names; any other value opens UniversalWebActivity on the order's top_url, titled with the
     * lottery string. Both branches read responseBean at click time, so it must still hold the
     * loaded reply.
     */
    private void showRewardDialog(String title, String message, String positiveButtonText, final int  type) {
        final CommonDialog2 dialog = new CommonDialog2(this, title, message, true, true);
        dialog.show();
        dialog.getMessageView().setTextSize(10.0F);
        dialog.setOkButton(positiveButtonText, R.color.c_txt_e94c50, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type==0){
                    AssetsActivity.start(RechargeOrderInfoActivity.this,responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getCountryname(),responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getUnitname());

                }else {
                    UniversalWebActivity.startActivity(RechargeOrderInfoActivity.this,
                            getResources().getString(R.string.str_mall_ipoint_lottery_draw), responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getTop_url(), 3);
                }
                dialog.dismiss();
            }
        });
        // The cancel button gets an empty label and only closes the dialog.
        dialog.setCancelButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_mobile_order_info);
        orderId = getIntent().getStringExtra(ORDER_ID_EXTRA);
        // The current uid is sent with the detail request as the order owner.
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        presentIpointPending = getIntent().getBooleanExtra(PRESENT_IPOINT_EXTRA, false);
        // initViews must run first, because loadOrderIfOnline uses loadingDialog and
        // networkErrorLayout, which are only assigned there.
        initViews();
        loadOrderIfOnline();
    }

    private void initViews() {
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Plays the animated GIF in the error icon; SOURCE caches the original source data on
        // disk.
        Glide.with(RechargeOrderInfoActivity.this)
                .load(R.drawable.network_error_gif)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(networkErrorIcon);
        networkErrorLayout = findViewById(R.id.layout_mall_ay_shop_order_info_network_error);
        contentLayout = (LinearLayout) findViewById(R.id.layout_activity_recharge_order_info);
        // Shown once the request is started, and dismissed by handler message 0 or 1.
        loadingDialog = new LoadingDialog2(this);

        statusText = (TextView)findViewById(R.id.tv_activity_recharge_status);
        statusIcon = (ImageView) findViewById(R.id.iv_activity_recharge_status);
        numberText = (TextView) findViewById(R.id.tv_activity_recharge_detail_number);
        faceValueText = (TextView) findViewById(R.id.tv_activity_recharge_face_value);
        amountText = (TextView) findViewById(R.id.tv_activity_recharge_amount);


        totalPriceText = (TextView) findViewById(R.id.tv_activity_recharge_shop_order_total_price);
        saveText = (TextView) findViewById(R.id.tv_activity_recharge_shop_order_save);
        payText = (TextView) findViewById(R.id.tv_activity_recharge_shop_order_pay);
        timeText = (TextView) findViewById(R.id.tv_activity_recharge_shop_order_time);
        idText = (TextView) findViewById(R.id.tv_activity_recharge_shop_order_id);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_recharge_mobile_order_info);
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                // Back delegates to onBackPressed; right and title clicks do nothing.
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

    private void loadOrderIfOnline() {
        // Both conditions are required. Without a network or an id, no request is sent, the error
        // layout is shown and the loading dialog stays hidden.
        if (NetworkUtils.isNetworkConnected(this) && !StringUtils.isEmpty(orderId)) {
            requestOrderDetail();
            // Any handler message the request triggers is queued on the main thread, so it is
            // handled after this show() call.
            loadingDialog.show();
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestOrderDetail() {
        BaseRequestBean<ProductOrderInfoRequestBean> requestBean = new BaseRequestBean<>();
        requestBean.setCommandOrder(new String[]{"GETORDERDETAIL"});
        // The count is taken from the array length, so it stays 1 until more command names are
        // added.
        requestBean.setCommandNum(requestBean.getCommandOrder().length);
        requestBean.setCommand(new ProductOrderInfoRequestBean());
        // Inner-class creation needs the enclosing ProductOrderInfoRequestBean, which is the
        // command instance just set.
        ProductOrderInfoRequestBean.GetOrderDetail getOrderDetail = requestBean.getCommand().new GetOrderDetail();
        getOrderDetail.setOrder_id(orderId);
        getOrderDetail.setUid(userId);
        requestBean.getCommand().setGETORDERDETAIL(getOrderDetail);

        // Serialized before the Runnable starts, so the Runnable only captures this final string.
        final String requestJson = new Gson().toJson(requestBean);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(DomainCache.getActiveDomain().getApiUrl().toString(), requestJson, new HttpCallback() {

                    @Override
                    public void onSuccess(String response) {
                        LogHelper.logSafely(response + "");
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponseBean<ProductOrderInfoResponseBean>>() {
                        }.getType();
                        // The TypeToken keeps the generic parameter, so the nested command block
                        // is parsed as ProductOrderInfoResponseBean and not as a raw map.
                        responseBean = gson.fromJson(response, type);
                        // A missing reply, command or detail block goes to error message 0 before
                        // anything deeper is accessed.
                        if (responseBean == null || responseBean.getCommand() == null
                                || responseBean.getCommand().getGETECOMMERCEDETAIL() == null) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        // Server time is only stored when it is positive; zero or negative values
                        // leave TimestampHolder unchanged.
                        if (responseBean.getUnixTime()>0){
                            TimestampHolder.setTimestamp(responseBean.getUnixTime());
                        }
                        // A result of 1 counts as success; any other value takes the error path.
                        if ((responseBean.getCommand().getGETECOMMERCEDETAIL().getResult() == 1)) {
                            //load and display goods info
                            onOrderDetailLoaded();
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(final Request request, final IOException e) {
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    /**
     * Copies the order's currency into currencySymbol. If the goods list is non-empty, it strips
     * backslashes from the first item's goods_detail and parses that as JSON to read "currency"
     * into the field; optString yields "" when the key is missing. Malformed JSON is printed and
     * skipped, leaving currency unchanged. Message 1 follows in every case.
     */
    private void onOrderDetailLoaded() {

        currencySymbol = responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getCurrency();
        if ((responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getGoods() != null) && (responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getGoods().size() > 0)) {

            String jsonString = StringUtils.removeBackslashes(responseBean.getCommand().getGETECOMMERCEDETAIL()
                    .getOrderList().getGoods().get(0).getGoods_detail());

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                currency = jsonObject.optString("currency");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        handler.sendEmptyMessage(1);
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main-thread looper. Messages sent from the HTTP callback are therefore handled where
     * views may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_DETAIL:

                    // top_status takes precedence and order_status_des is the fallback. If both
                    // are empty, the status text keeps whatever it had before.
                    ImageDisplayUtils.display(responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getTop_pic(), statusIcon);
                    if (TextUtils.isEmpty(responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getTop_status())) {
                        if (!TextUtils.isEmpty(responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getOrder_status_des())) {
                            statusText.setText(responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getOrder_status_des());
                        }
                    } else {
                        statusText.setText(responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getTop_status());
                    }

                    // String concatenation accepts any type, and a null name would show as "null".
                    faceValueText.setText(""+responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getName());
                    // act_price is divided by 100.0 and appended without formatting, so 1250 shows
                    // as the currency followed by 12.5. Total and savings go through DecimalUtils
                    // instead.
                    amountText.setText(responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getCurrency() + responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getAct_price() / 100.0);

                    // presentDar wins when it is non-empty and not "0": a type 0 dialog shows the
                    // reward label plus that amount. Otherwise a non-empty presentipoint opens a
                    // type 1 dialog with it as the message. If neither applies, no dialog opens.
                    if (presentIpointPending) {
                        if (!TextUtils.isEmpty(responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getPresentDar()) && !responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getPresentDar().equals("0")) {
                            showRewardDialog(getString(R.string.str_mall_payment_successfully), getString(R.string.str_mall_reward_dar) + responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getPresentDar(), getString(R.string.str_mall_dar_detail), 0);
                        } else {
                            if (!TextUtils.isEmpty(responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getPresentipoint())) {
                                showRewardDialog(getString(R.string.str_mall_payment_successfully), responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getPresentipoint(), getString(R.string.str_mall_ipoint_lottery_draw), 1);
                            }

                        }
                    }

                    numberText.setText(String.format(getString(R.string.str_recharge_number),""+responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getRechargeNumber()));
                    idText.setText(String.format(getString(R.string.str_mall_order_info_id), "" + responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getOrder_id()));
                    // order_time is rendered with the pattern "MM.dd.yyyy, HH:mm".
                    timeText.setText(String.format(getString(R.string.str_mall_order_info_time), DateUtils.formatSeconds("MM.dd.yyyy, HH:mm", responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getOrder_time())));
                    totalPriceText.setText(String.format(getString(R.string.str_mall_order_info_total_price), currencySymbol, DecimalUtils.formatWithDotSeparator(responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getSale_price() / 100.0)));
                    // The savings row appears only for a nonzero reduce_price. For example, 300
                    // renders as "-" plus the symbol and the formatted value of 3.0, while zero
                    // hides the row.
                    if (responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getReduce_price() != 0) {
                        saveText.setText(String.format(getString(R.string.str_mall_order_info_save), "-" + currencySymbol, DecimalUtils.formatWithDotSeparator(responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getReduce_price() / 100.0)));
                    } else {
                        saveText.setVisibility(View.GONE);
                    }
                    payText.setText(String.format(getString(R.string.str_mall_order_info_pay), currencySymbol + responseBean.getCommand().getGETECOMMERCEDETAIL().getOrderList().getAct_price() / 100.0));

                    // The content is revealed only after every field above has been set.
                    contentLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_DISMISS_ALERT:
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    break;
                // Error path: the loading dialog is dismissed and the error layout shown; the
                // content layout's visibility is left unchanged.
                case 0:
                    loadingDialog.dismiss();
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    break;
                // Success path: the error layout is hidden, the loading dialog dismissed, and
                // MSG_SHOW_DETAIL queued so rendering runs as a separate message.
                case 1:
                    networkErrorLayout.setVisibility(View.GONE);
                    loadingDialog.dismiss();
                    handler.sendEmptyMessage(MSG_SHOW_DETAIL);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
