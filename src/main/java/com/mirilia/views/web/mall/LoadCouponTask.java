/*
 * Defines a BackgroundTask that asks ProducerWebService.getRmsShopDetail for the given shopID and
 * reports to the handler with one Message: what 1 when Result is 1, otherwise 0.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * 加载优惠券后台线程。
 */

public class LoadCouponTask extends BackgroundTask {

    private Context context;
    private Handler handler;
    private String shopID;

    public LoadCouponTask(Context context, Handler handler, String shopID) {
        this.context = context;
        this.handler = handler;
        this.shopID = shopID;
    }

    @Override
    public void run() {

        Message message = new Message();

        JSONObject jsonObject = ProducerWebService.getRmsShopDetail(context, shopID);

        // A null response sends what 0 with obj left null, so a receiver reading obj must allow
        // for null.
        if (jsonObject == null) {
            message.what = 0;

        } else {

            // A missing Result reads as 0, and a Result other than 0 or 1 keeps the default what
            // of 0 while obj still holds the JSON.
            int result = jsonObject.optInt("Result");

            if (result == 0)
                message.what = 0;

            else if (result == 1)
                message.what = 1;

            message.obj = jsonObject;
        }

        if (handler != null)
            handler.sendMessage(message);
    }
}
