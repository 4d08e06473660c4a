/*
 * Fetches installment records for userId through getPayLaterInstallment. When a reply comes, it is
 * posted as obj with what 0 for Result 0 and 1 for any other Result.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class FetchRecordTask extends BackgroundTask {

    private Handler handler;
    private Context context;
    private String userId;

    public FetchRecordTask(Context context, Handler handler, String userId) {
        this.context = context;
        this.handler = handler;
        this.userId = userId;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.getPayLaterInstallment(context, userId);
        // nothing is sent when the request returned no response
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                msg.what = 0;
            } else   {
                msg.what = 1;
            }
            msg.obj = json;

            // A null reply sends no message at all, so a receiver cannot tell it from a reply
            // still on its way.
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

    }

}
