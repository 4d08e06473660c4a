/*
 * run() requests one page from ContactWebService.getFriendListPage using the type, key and page
 * given to the constructor, then sends the result to the handler in msg.obj.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class FetchByIntStringAltTask extends BackgroundTask {

    private int type;
    private String key;
    private int page;

    public FetchByIntStringAltTask(int type, String key, int page, Handler handler) {
        this.type = type;
        this.key = key;
        this.page = page;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.obj = ContactWebService.getFriendListPage(type, key, page);
        // what is 1 for any non-null result and 0 for null; the same message object is sent in
        // both branches.
        if (msg.obj != null) {
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }
}
