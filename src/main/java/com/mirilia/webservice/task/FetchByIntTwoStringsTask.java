/*
 * run() passes the stored id and both strings, in constructor order, to
 * ProducerWebService.getSearchBusinessInfo and sends the handler one Message with the result in
 * obj.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class FetchByIntTwoStringsTask extends BackgroundTask {

    private int id;
    private String first;
    private String second;

    public FetchByIntTwoStringsTask(int id, String first, String second,
                                    Handler handler) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.obj = ProducerWebService.getSearchBusinessInfo(id, first, second);
        // A null result sets what to 0 and leaves obj null; any other result sets what to 1.
        if (msg.obj != null) {
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }
}
