/*
 * Fetches user verification info through getUserVerifyInfo. When a reply comes, it posts what 0
 * for Result 0 and 1 for any other Result, with the reply as obj.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class FetchConfigTask extends BackgroundTask {

    private Handler handler;
    private Context context;

    public FetchConfigTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.getUserVerifyInfo(context);
        // nothing is sent when the request returned no response
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                msg.what = 0;
            } else   {
                msg.what = 1;
            }
            msg.obj = json;

            // A receiver waiting for this message cannot tell a missing reply from one still
            // pending.
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

    }

}
