/*
 * Starts WeChat and Alipay payment requests and reports their outcome to a PayResultHandler. Each
 * pay method wraps its arguments in one named command, serialises the request with Gson and posts
 * it from a ThreadUtils worker to the active domain's API URL. The HTTP callback parses the reply
 * and stores any positive server time in TimestampHolder. It then sends the handler what=1 with
 * the response bean when the command's result is 1. It sends an empty what=0 message on any other
 * result, on an exception, on network failure, and also from onStart2.
 */
package com.mirilia.utils.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpCallback;
import com.mirilia.handler.PayResultHandler;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.common.CommonDataBean;
import com.mirilia.model.pay.AliPayReqBean;
import com.mirilia.model.pay.AliPayResBean;
import com.mirilia.model.pay.WechatPayReqBean;
import com.mirilia.model.pay.WechatPayResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Request;

public class PayRequests {

    public static void attachHandler(final Activity activity, final Handler handler,
                                     String url) {
    }


    /**
     * payType is sent as the command's type field, and the remaining strings are copied into the
     * command unchanged.
     */
    public static void wechatPay(final Context context, final PayResultHandler resultHandler,
                                 final String outTradeNo,
                                 final String totalAmount,
                                 final String subject, final int payType) {
        BaseRequestBean<WechatPayReqBean> br = new BaseRequestBean<>();
        br.setCommandOrder(new String[]{"GETPREPAYORDER"});
        // Derived from the order array, here 1, so the count and the listed names stay consistent.
        br.setCommandNum(br.getCommandOrder().length);
        br.setCommand(new WechatPayReqBean());

        // WechatPay is an inner class, so it needs the WechatPayReqBean set just above as its
        // enclosing instance; setCommand must come first.
        WechatPayReqBean.WechatPay wechatPay = br.getCommand().new WechatPay();
        wechatPay.setOut_trade_no(outTradeNo);
        wechatPay.setSubject(subject);
        wechatPay.setType(payType);
        wechatPay.setTotal_amount(totalAmount);

        br.getCommand().setGETPREPAYORDER(wechatPay);

        // Serialised on the calling thread, so only the finished JSON string is passed to the
        // worker.
        final String requestJson = new Gson().toJson(br);

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The active domain is read when the worker runs, not when wechatPay is called.
                HttpClient2.post(context,
                        DomainCache.getActiveDomain()
                                .getApiUrl().toString(),
                        requestJson,
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String s) {
                                try {
                                    // The TypeToken keeps the generic argument, so Gson builds the
                                    // command as a WechatPayResBean, which the cast below relies
                                    // on.
                                    Type type = new TypeToken<BaseResponseBean<WechatPayResBean>>() {
                                    }.getType();
                                    BaseResponseBean brb = new Gson().fromJson(s, type);

                                    // A zero or negative time leaves the stored timestamp
                                    // unchanged.
                                    if (brb.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(brb.getUnixTime());
                                    }

                                    // Success needs the GETPREPAYORDER result to equal exactly 1;
                                    // the handler then gets the whole response bean in msg.obj.
                                    if (((WechatPayResBean) brb.getCommand()).getGETPREPAYORDER()
                                            .getResult() == 1) {
                                        Message msg = resultHandler.obtainMessage();
                                        msg.obj = brb;
                                        msg.what = 1;
                                        resultHandler.sendMessage(msg);
                                    } else {
                                        resultHandler.sendEmptyMessage(0);
                                    }
                                } catch (Exception e) {
                                    // Malformed JSON, or a missing command or GETPREPAYORDER
                                    // entry, ends here and is reported as what=0.
                                    resultHandler.sendEmptyMessage(0);
                                }
                            }

                            @Override
                            public void onStart2() {
                                // Sends the same what=0 used for failures, so the handler cannot
                                // tell this callback from a failure by what alone.
                                resultHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailure2(Request request, IOException e) {
                                resultHandler.sendEmptyMessage(0);
                            }
                        });
            }
        });
    }

    /**
     * Same flow as wechatPay but with the ADDSDKSIGNBYALI command, which carries no payment type;
     * success requires that command's result to be 1.
     */
    public static void aliPay(final Context context, final PayResultHandler resultHandler,
                              final String outTradeNo, final String totalAmount,
                              final String subject) {
        BaseRequestBean<AliPayReqBean> br = new BaseRequestBean<>();
        br.setCommandOrder(new String[]{"ADDSDKSIGNBYALI"});
        br.setCommandNum(br.getCommandOrder().length);
        br.setCommand(new AliPayReqBean());

        AliPayReqBean.AliPay aliPay = br.getCommand().new AliPay();
        aliPay.setOut_trade_no(outTradeNo);
        aliPay.setSubject(subject);
        aliPay.setTotal_amount(totalAmount);

        br.getCommand().setADDSDKSIGNBYALI(aliPay);

        final String requestJson = new Gson().toJson(br);

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(context,
                        DomainCache.getActiveDomain()
                                .getApiUrl().toString(),
                        requestJson,
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String s) {

                                try {
                                    // Makes Gson build the command as an AliPayResBean for the
                                    // cast below.
                                    Type type = new TypeToken<BaseResponseBean<AliPayResBean>>() {
                                    }.getType();

                                    BaseResponseBean brb = new Gson().fromJson(s, type);

                                    if (brb.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(brb.getUnixTime());
                                    }

                                    if (((AliPayResBean) brb.getCommand()).getADDSDKSIGNBYALI()
                                            .getResult() == 1) {
                                        Message msg = resultHandler.obtainMessage();
                                        msg.obj = brb;
                                        msg.what = 1;
                                        resultHandler.sendMessage(msg);
                                    } else {
                                        resultHandler.sendEmptyMessage(0);
                                    }
                                } catch (Exception e) {
                                    resultHandler.sendEmptyMessage(0);
                                }
                            }

                            @Override
                            public void onStart2() {
                                resultHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailure2(Request request, IOException e) {
                                resultHandler.sendEmptyMessage(0);
                            }
                        });
            }
        });

    }

    public static void handleCommonData(final Context context, CommonDataBean data) {
    }
}
