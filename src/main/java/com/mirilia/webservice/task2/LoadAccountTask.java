package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Loads the flash sales (BUYING): the specials in "List" and the cart count. what is 1 with the reply in obj for any non-zero Result, and 0 for
 * Result 0 or no reply.
 */
public class LoadAccountTask extends BackgroundTask {

    private Context context;

    public LoadAccountTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void execute() {
        postNonZeroResult(ProducerWebService.getBuying(context));
    }
}
