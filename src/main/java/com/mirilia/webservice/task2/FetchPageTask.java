/*
 * Fetches one page of the list through getPlLList using pageIndex and pageSize, and posts the
 * reply as obj.
 */
package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

public class FetchPageTask extends BackgroundTask {

    private int pageIndex;
    private int pageSize;
    private Handler handler;
    private Context context;

    public FetchPageTask(Context context, Handler handler,int pageIndex,int pageSize) {
        this.context = context;
        this.handler = handler;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public void execute() {

        Message msg = new Message();

        JSONObject json = ProducerWebService.getPlLList(context, pageIndex, pageSize);
        if (json != null) {
            int result = json.optInt("Result");

            if (result == 0) {
                msg.what = 0;
            } else if (result == 1) {
                // Result 0 gives what 0 and Result 1 gives what 1; any other Result leaves what at
                // Message's default of 0.
                msg.what = 1;
            }

            msg.obj = json;
        } else {
            // No reply also gives what 0, but with a null obj.
            msg.what = 0;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
