/*
 * run() requests one page from ContactWebService.getFansListSimple with the stored type, key and
 * page and sends the handler a single Message holding the result.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class FetchByIntStringTask extends BackgroundTask {

    private int type;
    private String key;
    private int page;

    public FetchByIntStringTask(int type, String key, int page, Handler handler) {
        this.type = type;
        this.key = key;
        this.page = page;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.obj = ContactWebService.getFansListSimple(type, key, page);
        // Only a null result yields what 0; every other result, empty or not, yields 1.
        if (msg.obj != null) {
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }
}
