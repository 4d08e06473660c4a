/*
 * Sends first, second and third to getPlLPay. When a reply comes, obj ends as the whole reply
 * object for every Result.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class SubmitTripleTask extends BackgroundTask {

    private String first;
    private String second;
    private String third;
    private Handler handler;
    private Context context;

    public SubmitTripleTask(Context context, Handler handler, String first, String second, String third) {
        this.context = context;
        this.handler = handler;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.getPlLPay(context, first,second,third);
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                msg.what = 0;
                msg.obj = json.optString("Message");
            } else if (result == 1) {
                // Result 1 gives what 1; Result 0 and any other Result leave what at 0, so
                // receivers see only 1 as success.
                msg.what = 1;
            }

            msg.obj = json;
        } else {
            // No reply gives what 0 with a null obj.
            msg.what = 0;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
