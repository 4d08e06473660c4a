/*
 * run() loads data from ProducerWebService.getCreditCountryList with the stored Context and hands
 * it to the Handler kept in this class's own callback field.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class GetDataTask extends BackgroundTask {
    private Handler callback;
    private Context context;

    public GetDataTask(Context ctx, Handler callback) {
        this.context = ctx;
        this.callback = callback;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.obj = ProducerWebService.getCreditCountryList(this.context);
        // arg2 is always 100, whether or not the call succeeded; what is 0 for a null result and 1
        // otherwise.
        msg.arg2 = 100;
        if (msg.obj == null) {
            msg.what = 0;
        } else {
            msg.what = 1;
        }
        // With a null callback the result is dropped and nothing is sent.
        if (this.callback != null) {
            this.callback.sendMessage(msg);
        }
    }
}
