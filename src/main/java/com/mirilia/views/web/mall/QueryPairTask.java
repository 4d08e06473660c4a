/*
 * Defines a BackgroundTask that sends the key and value to ProducerWebService.getRmsHome and
 * reports the outcome to the handler in one Message.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class QueryPairTask extends BackgroundTask {

    private Context context;
    private Handler handler;
    private String key;
    private String value;

    public QueryPairTask(Context context, Handler handler, String key, String value) {

        this.context = context;
        this.handler = handler;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {

        Message message = new Message();

        JSONObject jsonObject = ProducerWebService.getRmsHome(context, key, value);

        if (jsonObject == null) {
            // A null response yields what 0 with no obj.
            message.what = 0;

        } else {

            // A missing Result reads as 0. Only a Result of 1 sets what to 1, and any other value
            // leaves the default 0, while obj carries the JSON whenever a response arrived.
            int result = jsonObject.optInt("Result");

            if (result == 0)
                message.what = 0;

            else if (result == 1)
                message.what = 1;

            message.obj = jsonObject;
        }

        // A null handler drops the result.
        if (handler != null)
            handler.sendMessage(message);
    }
}
