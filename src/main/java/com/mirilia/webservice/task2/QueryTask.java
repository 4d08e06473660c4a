/*
 * Sends query to setAddress. When a reply comes, it is posted as obj with what 0 for Result 0 and
 * 1 for any other Result.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class QueryTask extends BackgroundTask {

    private String query;
    private Handler handler;
    private Context context;

    public QueryTask(Context context, Handler handler, String query) {
        this.context = context;
        this.handler = handler;
        this.query = query;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.setAddress(context, query);
        // nothing is sent when the request returned no response
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                msg.what = 0;
            } else   {
                msg.what = 1;
            }
            msg.obj = json;

            // A null reply sends no message, so a receiver waiting for this result gets nothing.
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

    }

}
