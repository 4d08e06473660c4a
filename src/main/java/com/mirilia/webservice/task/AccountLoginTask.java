/*
 * Background task that calls ProducerWebService.deleteUserCredit with the stored account, password
 * and context, then posts the integer result to the handler as the message's what code.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class AccountLoginTask extends BackgroundTask {

    private String account;
    private String password;
    Context context;

    public AccountLoginTask(String account, String password, Handler handler, Context context) {
        this.account = account;
        this.password = password;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run() {
        Message msg = new Message();
        // The return code is passed through unchanged, so the handler must know its values.
        msg.what = ProducerWebService.deleteUserCredit(account, password, context);
        handler.sendMessage(msg);
    }

}
