/*
 * Defines a BackgroundTask that calls ProducerWebService.getRmsOrderDetail with the shop detail ID
 * given to the constructor and posts the outcome to the handler.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * 加载商品后台线程。
 */

public class LoadProductTask extends BackgroundTask {

    private Context context;
    private Handler handler;
    private String shopDetailID;

    public LoadProductTask(Context context, Handler handler, String rmsShopDetailID) {
        this.context = context;
        this.handler = handler;
        // The constructor's rmsShopDetailID parameter is stored as shopDetailID.
        this.shopDetailID = rmsShopDetailID;
    }

    @Override
    public void run() {

        Message message = new Message();

        JSONObject jsonObject = ProducerWebService.getRmsOrderDetail(context, shopDetailID);

        if (jsonObject == null) {
            message.what = 0;

        } else {

            // Any non-zero Result counts as success here: what becomes 1 and the JSON is attached.
            // A null response or a Result of 0 sends what 0 with a null obj.
            int result = jsonObject.optInt("Result");

            if (result == 0)
                message.what = 0;

            else {
                message.what = 1;
                message.obj = jsonObject;
            }
        }

        // With no handler the result is dropped after the call.
        if (handler != null)
            handler.sendMessage(message);
    }
}
