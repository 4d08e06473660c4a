/*
 * Wraps an OkHttp Callback so the asynchronous results of a TracedCall feed the same Transaction.
 * A failure is reported to ErrorReporter before the caller's onFailure runs. A response is traced
 * before the caller's onResponse gets it, unless the Transaction's state has reached
 * ApmConfig.STATE_LIMIT.
 */
package com.mob.mobapm.instrument.okhttp;

import com.mob.mobapm.common.ApmConfig;
import com.mob.mobapm.core.Transaction;
import com.mob.mobapm.report.ErrorReporter;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class TracedCallback implements Callback
{
    private Callback callback;
    /**
     * Shared with the TracedCall that created this callback; unlike there, a null Transaction here
     * is not replaced.
     */
    private Transaction transaction;


    public TracedCallback(Callback callback, Transaction transaction)
    {
        this.callback = callback;
        this.transaction = transaction;
    }


    private Response tracedResponse(Response r)
    {
        Response response;
        
        if (this.transaction.getState() < ApmConfig.STATE_LIMIT)
        {
            response = TransactionTracer.traceResponse(this.transaction, r);
        }else{
            response = r;
        }
        
        return response;
    }

    /**
     * 异常上报
     * 
     * @param exception
     */
    public void recordError(Exception exception)
    {
        ErrorReporter.reportError(this.transaction, exception);
    }

    @Override
    public void onFailure(Request arg0, IOException e)
    {
        // Reporting happens first, so it has already run even if the caller's onFailure throws.
        this.recordError(e);
        this.callback.onFailure(arg0, e);
    }

    @Override
    public void onResponse(Response arg0) throws IOException
    {
        // The caller gets whatever response the tracing step returns, which may be a different
        // object from arg0.
        this.callback.onResponse(this.tracedResponse(arg0));
    }


}
