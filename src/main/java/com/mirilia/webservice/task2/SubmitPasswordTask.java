/*
 * Posts one Message per run of execute. The reply is attached as obj only when Result is non-zero.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * Sends amount, code, count, first and second to getGoodsList (SHOP). what is 1 for any non-zero Result and 0
 * for Result 0 or no reply.
 */
public class SubmitPasswordTask extends BackgroundTask {

    private int amount;
    private String code;
    private int count;
    private String first;
    private String second;
    private Handler handler;
    private Context context;

    public SubmitPasswordTask(Context context, Handler handler, int amount, String code, int count,  String first,  String second) {
        this.context = context;
        this.handler = handler;
        this.amount = amount;
        this.code = code;
        this.count = count;
        this.first = first;
        this.second = second;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        // count goes over as a decimal string, so 3 is sent as "3", while amount stays an int.
        JSONObject json = ProducerWebService.getGoodsList(context, amount, code,""+count,first, second);
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                // Result 0 leaves obj null, just as no reply does, so a receiver cannot tell the
                // two apart.
                msg.what = 0;
            } else   {
                msg.what = 1;
                msg.obj = json;
            }


        } else {
            msg.what = 0;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
