/*
 * run() passes the two stored strings to ProducerWebService.getToBeUsedOrderNum and sends whatever
 * comes back to the handler.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class FetchByTwoStringsTask extends BackgroundTask {

    private String first;
    private String second;

    public FetchByTwoStringsTask(String first, String second,
                                 Handler handler) {
        this.first = first;
        this.second = second;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The message comes from the handler's pool via obtainMessage, and what is fixed at 1, so
        // a null result is delivered as success with a null obj.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = ProducerWebService.getToBeUsedOrderNum(first, second);
        handler.sendMessage(msg);
    }
}
