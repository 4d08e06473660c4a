package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Asks how far the bank-link check of the pay-later application is (PLCHECKPLAIDSTATE: PlaidState).
 * what is the reply's Result with the reply in obj, or -1 with no obj when no reply came.
 */
public class LoadProfileTask extends BackgroundTask {

    private Context context;

    public LoadProfileTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void execute() {
        postResult(ProducerWebService.getPlCheckPlaidState(context));
    }
}
