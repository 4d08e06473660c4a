/*
 * Fetches a monthly bill through getPayLaterMonthBill with key and value. When a reply comes, it
 * is posted as obj for every Result.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class SubmitPairTask extends BackgroundTask {

    private String key;
    private String value;
    private Handler handler;
    private Context context;

    public SubmitPairTask(Context context, Handler handler, String key, String value) {
        this.context = context;
        this.handler = handler;
        this.key = key;
        this.value = value;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.getPayLaterMonthBill(context, key,value);
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                msg.what = 0;
                msg.obj = json;
            } else if (result == 1) {
                // Result 1 gives what 1; Result 0 and any other Result, such as 2, leave what at
                // 0.
                msg.what = 1;
                msg.obj = json;
            }

            msg.obj = json;
        } else {
            // No reply gives what 0 with a null obj, the only way to tell it from a Result 0
            // reply.
            msg.what = 0;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
