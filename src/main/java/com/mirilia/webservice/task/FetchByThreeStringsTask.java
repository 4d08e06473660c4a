/*
 * run() calls ProducerWebService.getHotelPriceStock with the three stored strings followed by an
 * empty string and 100 as fixed extra arguments, then sends the handler one Message holding the
 * result.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class FetchByThreeStringsTask extends BackgroundTask {

    private String first;
    private String second;
    private String third;

    public FetchByThreeStringsTask(String first, String second, String third, Handler handler) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.obj = ProducerWebService.getHotelPriceStock(first, second, third, "", 100);
        // what is 1 when the call returned an object and 0 when it returned null.
        if (msg.obj != null) {
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }
}
