/*
 * Runs ProducerWebService.getGeo for the stored query and token and reports the outcome to a
 * Handler as a Message whose obj is the result and whose what is 1 when a result came back and 0
 * when it was null.
 */
package com.mirilia.webservice.city;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class HandlerFetchTask extends BackgroundTask {

    private Context context;
    private String query;
    private String token;
    private Handler handler;

    public HandlerFetchTask(Context context, String query, String token, Handler handler) {
        this.context = context;
        this.query = query;
        this.token = token;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.obj = ProducerWebService.getGeo(query, token);
        if (message.obj == null) {
            message.what = 0;
        } else {
            message.what = 1;
        }
        // With no handler the result is computed and then dropped.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
}
