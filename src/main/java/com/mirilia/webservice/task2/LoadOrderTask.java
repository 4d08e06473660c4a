package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Tells the server the outcome of the bank-link step of the pay-later application
 * (PLCHANGEPLAIDSTATE).
 * what is the reply's Result with the reply in obj, or -1 with no obj when no reply came.
 */
public class LoadOrderTask extends BackgroundTask {

    private Context context;
    private String plaidState;

    public LoadOrderTask(Context context, Handler handler, String plaidState) {
        this.context = context;
        this.handler = handler;
        this.plaidState = plaidState;
    }

    @Override
    public void execute() {
        postResult(ProducerWebService.changePlaidState(context, plaidState));
    }
}
