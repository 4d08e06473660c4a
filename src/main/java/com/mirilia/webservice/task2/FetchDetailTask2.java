package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Deletes a shipping address (DELADDR). what is 1 with the reply in obj for any non-zero Result, and 0 for
 * Result 0 or no reply.
 */
public class FetchDetailTask2 extends BackgroundTask {

    private Context context;
    private String addressId;

    public FetchDetailTask2(Context context, Handler handler, String addressId) {
        this.context = context;
        this.handler = handler;
        this.addressId = addressId;
    }

    @Override
    public void execute() {
        postNonZeroResult(ProducerWebService.deleteAddress(context, addressId));
    }
}
