package com.mirilia.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.views.common.dialog.AppNotInstallDialog;

/**
 * Receives the answer to a WeChat Pay or Alipay order request (PayRequests.wechatPay/aliPay):
 * what 1 means the signed order is ready for the wallet app; what 0 is sent both when the request
 * starts and when it fails, so it is not acted on. The wallet apps' SDKs are not part of this build, so the order is not handed over
 * and nothing is charged: when the wallet app is installed it is opened, otherwise the user is
 * offered its store page.
 */
public class PayResultHandler extends Handler {

    public static final int PAY_TYPE_ALIPAY = 2;
    public static final int PAY_TYPE_WECHAT = 5;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private final Context context;
    private int payType;

    public PayResultHandler(Context context, int payType) {
        this.context = context;
        this.payType = payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what != 1) {
            return;
        }
        final String walletPackage = payType == PAY_TYPE_WECHAT ? WECHAT_PACKAGE : ALIPAY_PACKAGE;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(walletPackage);
        if (launch != null) {
            context.startActivity(launch);
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final AppNotInstallDialog[] dialog = new AppNotInstallDialog[1];
        dialog[0] = new AppNotInstallDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.app_not_install_yes_button) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + walletPackage)));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + walletPackage)));
                    }
                }
                dialog[0].dismiss();
            }
        });
        dialog[0].show();
    }
}
