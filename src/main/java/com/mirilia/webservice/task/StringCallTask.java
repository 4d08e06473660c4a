/*
 * Background task that passes a request type and value to ContactWebService.editUserInfo and sends
 * the result to the handler.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public  class StringCallTask extends BackgroundTask {

    private int requestType;
    private String requestValue;

    public StringCallTask(int requestType, String requestValue, Handler handler) {
        this.requestType = requestType;
        this.requestValue = requestValue;
        this.handler = handler;

    }

    @Override
    public void run() {
        Message msg = new Message();
       msg.obj = ContactWebService.editUserInfo(requestType , requestValue);
        // The result is sent twice, boxed in obj and unboxed into what, so the handler can read
        // either one.
        msg.what = (int)msg.obj;
        handler.sendMessage(msg);
    }
}
