package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Loads the pay-later bill of this month and the next (PAYLATERBILLCONTENT: Title, CurrentMonth,
 * NextMonth).
 * what is the reply's Result with the reply in obj, or -1 with no obj when no reply came.
 */
public class LoadCodeStatusTask extends BackgroundTask {

    private Context context;

    public LoadCodeStatusTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void execute() {
        postResult(ProducerWebService.getPayLaterBillContent(context));
    }
}
