package com.mob.mobapm.instrument.okhttp;

import com.mob.mobapm.core.Transaction;
import com.mob.mobapm.log.ApmLogger;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Stand-in for MobAPM's OkHttp 2 TransactionTracer (not served; TracedCall and TracedCallback
 * call it): records the request and the response code on the transaction and returns the
 * response unchanged.
 */
public class TransactionTracer {

    public static void traceRequest(Transaction transaction, Request request) {
        transaction.start(request.urlString(), request.method());
    }

    public static Response traceResponse(Transaction transaction, Response response) {
        transaction.complete(response.code());
        ApmLogger.getInstance().log("APM: " + transaction);
        return response;
    }
}
