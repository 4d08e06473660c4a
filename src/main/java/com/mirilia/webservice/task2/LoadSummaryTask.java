package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Loads the user's shipping addresses (LISTADDR, "List"). what is 1 with the reply in obj for any non-zero Result, and 0 for
 * Result 0 or no reply.
 */
public class LoadSummaryTask extends BackgroundTask {

    private Context context;

    public LoadSummaryTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void execute() {
        postNonZeroResult(ProducerWebService.listAddress(context));
    }
}
