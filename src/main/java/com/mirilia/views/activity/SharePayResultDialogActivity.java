package com.mirilia.views.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.shop.Business;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.RoundedBitmapDisplayer;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.payment.PaymentCodec;
import com.mirilia.views.activity.share.SocialShareHelper;
import com.mirilia.views.common.dialog.AppNotInstallDialog;
import com.mirilia.views.common.dialog.RewardDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog-style screen shown after a payment that lets the user share the paid event to Facebook or
 * WhatsApp. A successful Facebook share asks the server for a reward. The user then sees either
 * the reward dialog or a plain "shared" toast.
 */
public class SharePayResultDialogActivity extends MangerActivity implements View.OnClickListener {
    private final static String TAG = "SharePayResultDialogActivity";

    private LinearLayout facebookButton;
    private LinearLayout whatsappButton;

    private Button cancelButton;

    private String title;
    private String mainPicUrl;
    private String shareTitle;
    private String url;
    private String eventId;

    private TextView shareContent;
    private TextView rewardsNumText;//添加奖励币

    private String orderId;

    private Business business;

    private TextView moneyTypeText;
    private TextView titleText;

    private String titleLo;
    private String currency;
    private String money;

    private Handler handler;

    /**
     * Message codes for handler. whatReward carries the raw server response string in obj.
     * whatShowResult only shows the share-success toast.
     */
    private final int whatReward = 1;
    private final int whatShowResult = 2;

    CallbackManager callbackManager;
    ShareDialog shareDialog;
    AppNotInstallDialog appNotInstallDialog;

    /**
     * shareInfoJsonStr must be a JSON object whose "Event" object holds id, main_pic and url. If
     * any of these is empty, setInfo stops early and the share links are never built.
     */
    public static void start(Context context, String payTypeForShare, String orderId,
                             Business business, String jsonObject) {
        Intent intent = new Intent(context, SharePayResultDialogActivity.class);
        intent.putExtra("payTypeForShare", payTypeForShare);
        intent.putExtra("orderId", orderId);
        intent.putExtra("business", business);
        intent.putExtra("shareInfoJsonStr", jsonObject);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_shop_pay_result_layout);
        facebookButton = (LinearLayout) findViewById(R.id.share_shop_facebook_button);
        whatsappButton = (LinearLayout) findViewById(R.id.share_shop_whatsapp_button);
        cancelButton = (Button) findViewById(R.id.share_shop_cancel_button);
        facebookButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        shareContent = (TextView) findViewById(R.id.share_shop_pay_result_share_content);
        moneyTypeText = (TextView) findViewById(R.id.share_pay_result_money_type);
        rewardsNumText = (TextView) findViewById(R.id.share_pay_result_rewards_num);
        titleText = (TextView) findViewById(R.id.share_pay_result_title);


        // Created on the main thread. The OkHttp callbacks run on a background thread and post
        // here, so the dialog and toast are shown on the UI thread.
        handler = new Handler(){
            public void handleMessage(Message msg){
                if(msg.what == whatReward){
                    try {
                        String jsonString = (String)msg.obj;
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // Server time is synced from every reward response, including ones whose
                        // Result is not 1.
                        JsonCommandBuilder.syncServerTime(jsonObject);
                        JSONObject command = jsonObject.getJSONObject("Command");
                        JSONObject userShareGetDollar = command
                                .getJSONObject("USERSHAREGETPASSFEEDDOLLAR");
                        int result = userShareGetDollar
                                .optInt("Result");
                        // Only Result 1 earns a reward. isFinishing() avoids showing a dialog on
                        // an activity that is going away. Every other outcome, including a parse
                        // failure below, falls back to the toast, so the user always gets
                        // feedback.
                        if (result == 1 && !isFinishing()) {
                            RewardDialog rewardDialog = new RewardDialog(
                                    SharePayResultDialogActivity.this);
                            rewardDialog.setData(userShareGetDollar);
                            rewardDialog.show();
                        } else {
                            LogHelper.logDebug(TAG,
                                    "onResponse() Result = " + result);
                            handler.obtainMessage(whatShowResult).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.obtainMessage(whatShowResult).sendToTarget();
                    }

                }else if(msg.what == whatShowResult){
                    ToastUtils.showToast(SharePayResultDialogActivity.this
                            , getString(R.string.share_succ));
                }
            }
        };
        Intent intent = getIntent();
        String payTypeForShare = intent.getStringExtra("payTypeForShare");
        String orderId = intent.getStringExtra("orderId");
        Business business = (Business) intent.getSerializableExtra("business");

        JSONObject shareInfoJsonObj= null;
        // A malformed string leaves shareInfoJsonObj null. setInfo then catches the failure and
        // returns without filling the views.
        try {
            shareInfoJsonObj = new JSONObject(intent.getStringExtra("shareInfoJsonStr"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setInfo(payTypeForShare, orderId, business,shareInfoJsonObj);


        // The manager must exist before registerCallback, and onActivityResult must forward to it,
        // or the FacebookCallback is never called.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((Sharer.Result) o);
            }

            public void handleResult(Sharer.Result result) {
                LogHelper.logDebug(TAG, "shareDialog onSuccess()");
                requestReward();
            }

            @Override
            public void onCancel() {
                LogHelper.logDebug(TAG, "shareDialog onCancel()");
            }

            @Override
            public void onError(FacebookException e) {
                LogHelper.logDebug(TAG, "shareDialog onError()" + e.toString());
                e.printStackTrace();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void displayRoundedImage(String url, int radius, int type,
                                    int stubIdAndError, ImageView imageView) {
        ImageLoader.getInstance().displayImage(
                url,
                imageView,
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(stubIdAndError)
                        .showStubImage(stubIdAndError)
                        .showImageForEmptyUri(stubIdAndError)
                        .showImageOnFail(stubIdAndError)
                        .cacheInMemory().cacheOnDisc()
                        .displayer(new RoundedBitmapDisplayer(radius, type))
                        .build());
    }

    /**
     * Reads the share info into fields. It returns early when the event id, main picture or url is
     * empty, or when parsing throws. In that case orderId, business, the link parameters and the
     * views stay untouched, while fields read before that point keep their raw values.
     */
    public void setInfo(String payTypeForShare, String orderId, Business business,
                        JSONObject jsonObject) {
        LogHelper.logDebug(TAG, "setInfo()");
        try {
            JSONObject eventObj = jsonObject.getJSONObject("Event");

            eventId = eventObj.optString("id");
            mainPicUrl = eventObj.optString("main_pic");
            title = eventObj.optString("title");
            shareTitle = eventObj.optString("share_title");
            url = eventObj.optString("url");
            titleLo = eventObj.optString("title_lo");
            currency = eventObj.optString("currency");
            // Money sits at the top level of the JSON, not inside Event.
            money = jsonObject.optString("Money");

            if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(mainPicUrl)) {
                return;
            } else {
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                LogHelper.logDebug(TAG, "setInfo():" + eventId + ", , "
                        + mainPicUrl + ", " + title + ", "
                        + shareTitle + ", " + payTypeForShare + ", "
                        + orderId + "," + url);
            }


        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        this.orderId = orderId;
        this.business = business;
        StringBuilder builder = new StringBuilder(url);
        if (builder.indexOf("?") < 0) {
            builder.append("?");
        } else {
            builder.append("&");
        }
        builder.append("moventid").append("=").append(eventId)
                .append("&").append("Type").append("=").append(payTypeForShare)
                .append("&").append("orderId").append("=").append(orderId);
        url = builder.toString();

        // optString gives "" for a missing key, so title is never null here. Title "Sale" with
        // title_lo "Promo" shows "Sale/Promo"; an empty title shows "Promo" without the slash.
        StringBuilder stringBuilder = new StringBuilder(title);
        if (!TextUtils.isEmpty(titleLo)) {
            if (!TextUtils.isEmpty(stringBuilder)) {
                stringBuilder.append("/");
            }
            stringBuilder.append(titleLo);
        }
        titleText.setText(stringBuilder.toString());
        rewardsNumText.setText(money);
        moneyTypeText.setText(currency);
    }

    private void shareWhatsApp() {
        if (!SocialShareHelper.isWhatsAppInstalled(this)) {


            appNotInstallDialog = new AppNotInstallDialog(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.app_not_install_yes_button) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                        }
                    }
                    appNotInstallDialog.dismiss();
                }
            });
            appNotInstallDialog.show();
        } else {
            // url already has a query after setInfo, so "&" is the right separator.
            String whatsAppUrl = url + "&shareto=whatsapp";
            LogHelper.logDebug(TAG, "whatsAppUrl:" + whatsAppUrl);
            String fullSizePath = ImageDisplayUtils.getOriginalUrl(mainPicUrl);
            SocialShareHelper.shareToWhatsApp(this, shareTitle, whatsAppUrl, fullSizePath);
        }
    }

    @Override
    public void onClick(View v) {
        // Each share button also reports a log event with the order id: action 142 for Facebook,
        // 143 for WhatsApp. Start and end time are the same moment and duration is 0, so it is
        // recorded as an instant action. The WhatsApp report is sent even when only the install
        // prompt was shown.
        int id = v.getId();
        if (id == R.id.share_shop_facebook_button) {
            String facebookUrl = url + "&shareto=facebook";
            LogHelper.logDebug(TAG, "facebookUrl:" + facebookUrl);
            String fullSizePath = ImageDisplayUtils.getOriginalUrl(mainPicUrl);
            SocialShareHelper.shareToFacebook(this, shareTitle, facebookUrl, fullSizePath
                    , shareDialog);
            // 日志上报
            long currentTime = System.currentTimeMillis();
            LogObj.LogDetail logDetail = new LogObj.LogDetail();
            JSONObject paramsObj = new JSONObject();
            try {
                paramsObj.put("order_id", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            logDetail.setRes(paramsObj.toString());
            logDetail.setActid(142);
            // CSConstants.contact must already be set; it is dereferenced without a check.
            logDetail.setUid(CSConstants.contact.getUid());
            logDetail.setTtm(0L);
            logDetail.setStartTime(currentTime);
            logDetail.setEtm(currentTime);
            LogReporter.report(this, logDetail);
        }
        if (id == R.id.share_shop_whatsapp_button) {
            shareWhatsApp();
            // 日志上报
            long currentTime = System.currentTimeMillis();
            LogObj.LogDetail logDetail = new LogObj.LogDetail();
            JSONObject paramsObj = new JSONObject();
            try {
                paramsObj.put("order_id", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            logDetail.setRes(paramsObj.toString());
            logDetail.setActid(143);
            logDetail.setUid(CSConstants.contact.getUid());
            logDetail.setTtm(0L);
            logDetail.setStartTime(currentTime);
            logDetail.setEtm(currentTime);
            LogReporter.report(this, logDetail);
        }

        if (id == R.id.share_shop_cancel_button) {
            finish();
        }
    }

    /**
     * Asks the server for the share reward. Business and user ids fall back to "" when not
     * available, so the request is still sent.
     */
    private void requestReward() {
        LogHelper.logDebug(TAG, "requestReward()");
        String businessId = "";
        if (business != null) {
            businessId = business.getBusinessId();
        }
        String userId = "";
        if (AppApplication.getInstance(this) != null) {
            AddressBookDoc mAddressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
            if (mAddressBookDoc != null) {
                userId = "" + mAddressBookDoc.getCurrentUid();
            }
        }
        // The link sent is the one built in setInfo, without the per-platform shareto parameter.
        String encodeUrl = PaymentCodec.encode(url.getBytes());

        String command = JsonCommandBuilder.buildUserShareGetMiriLiaDollar("3",
                userId, businessId, orderId, eventId, encodeUrl);
        HttpClient2.post(DomainCache.getActiveDomain().getBaseUrl().toString(),
                command, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure still shows the share-success toast, since this runs
                        // only after the share itself succeeded.
                        LogHelper.logDebug(TAG, "onFailure()" + e);
                        handler.obtainMessage(whatShowResult).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        // Runs on an OkHttp worker thread, so the body is read here and the
                        // parsing and UI work are handed to handler. string() reads the whole body
                        // and can be called only once. With no body, the user sees nothing.
                        LogHelper.logDebug(TAG, "onResponse()");
                        if (response != null) {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                String responseStr = responseBody.string();
                                LogHelper.logDebug(TAG, "onResponse()" + responseStr);
                                Message msg = handler.obtainMessage(whatReward);
                                msg.obj = responseStr;
                                msg.sendToTarget();
                            }
                        }
                    }
                });
    }

}
