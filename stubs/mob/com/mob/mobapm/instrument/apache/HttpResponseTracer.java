package com.mob.mobapm.instrument.apache;

import com.mob.mobapm.core.Transaction;
import com.mob.mobapm.log.ApmLogger;

import org.apache.http.HttpResponse;

/**
 * Stand-in for MobAPM's HttpClient HttpResponseTracer (not served; TransactionResponseHandler
 * calls it): records the response's status code on the transaction.
 */
public class HttpResponseTracer {

    public static void traceResponse(Transaction transaction, HttpResponse response) {
        transaction.complete(response.getStatusLine().getStatusCode());
        ApmLogger.getInstance().log("APM: " + transaction);
    }
}
