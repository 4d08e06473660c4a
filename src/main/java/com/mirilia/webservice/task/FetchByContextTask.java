/*
 * run() calls ProducerWebService.getHotelExchangeRates with the stored Context and posts the
 * result to the handler as msg.obj, with what set to 1 when something came back and 0 when it
 * returned null.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class FetchByContextTask extends BackgroundTask {

    private Context ctx;

    public FetchByContextTask(Context ctx, Handler handler) {
        this.handler = handler;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.obj = ProducerWebService.getHotelExchangeRates(this.ctx);
        // Any non-null object reports 1, whatever its contents.
        if (msg.obj != null) {
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

}
