/*
 * run() calls ProducerWebService.getLocalAdvData with the stored Context, id and name, and sends
 * the handler one Message holding the GetLocalAvdDataResult in obj.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.model.jsonentity.GetLocalAvdDataResult;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

public class GetLocalAvdDataWithContextTask extends BackgroundTask {

    /**
     * pass_id and country hold the constructor's id and name; getLocalAdvData takes the Context
     * first, then these two.
     */
    private int pass_id;
    private String country;
    private Context ctx;

    public GetLocalAvdDataWithContextTask(int id, String name, Context ctx, Handler handler) {
        this.pass_id = id;
        this.country = name;
        this.ctx = ctx;
        this.handler = handler;
    }

    @Override
    public void run() {
        GetLocalAvdDataResult result = ProducerWebService.getLocalAdvData(this.ctx, this.pass_id, this.country);
        Message msg = new Message();
        // what mirrors the result's result code, not a fixed success flag.
        msg.what = result.getResultCode();
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
