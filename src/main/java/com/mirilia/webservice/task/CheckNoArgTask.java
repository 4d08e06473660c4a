/*
 * run() fetches a DomainList from ContactWebService.getDomainList2 and sends it to the handler in
 * one Message, with what set to 1 for a non-empty list and 0 otherwise.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.jsonentity.DomainList;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class CheckNoArgTask extends BackgroundTask {
    public CheckNoArgTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.obj = ContactWebService.getDomainList2();
        // Null and a count of 0 are treated alike, so what alone cannot tell a failed call from an
        // empty list.
        if (msg.obj == null || ((DomainList) msg.obj).getCount() == 0) {
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
}
