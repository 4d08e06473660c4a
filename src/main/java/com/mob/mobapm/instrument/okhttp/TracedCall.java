/*
 * Replaces an OkHttp Call with one that records the request in a Transaction and traces the
 * response, while execute, enqueue and cancel go to the real call. Synchronous responses are
 * traced here. Asynchronous ones pass through a TracedCallback that shares the same Transaction.
 * An IOException from execute is reported to ErrorReporter and then rethrown.
 */
package com.mob.mobapm.instrument.okhttp;

import com.mob.mobapm.common.ApmConfig;
import com.mob.mobapm.core.Transaction;
import com.mob.mobapm.report.ErrorReporter;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class TracedCall extends Call
{

    private Request request;
    private Call call;
    private Transaction transaction;


    TracedCall(OkHttpClient client, Request request, Call call, Transaction transaction)
    {
        // The superclass gets the same client and request, but execute and enqueue here never use
        // it; all work goes to the wrapped call.
        super(client, request);
        this.request = request;
        this.call = call;
        this.transaction = transaction;
    }
    
    
    private Response tracedResponse(Response r)
    {
        Response response;

        // Once the Transaction's state reaches ApmConfig.STATE_LIMIT, tracing is skipped and the
        // raw response is returned.
        if(this.transaction.getState() < ApmConfig.STATE_LIMIT){
            response = TransactionTracer.traceResponse(this.getTransaction(), r);
        }else {
            response = r;
        }
        
        return response;
    }


    @Override
    public Response execute() throws IOException
    {
        Response response;

        // Called for its side effect: the request is recorded into the Transaction before the call
        // runs.
        this.getTransaction();
        try
        {
            response = call.execute();
            response = this.tracedResponse(response);
        }
        catch (IOException e)
        {
            this.recordError(e);
            throw e;
        }

        return response;
    }
    
    @Override
    public void enqueue(Callback responseCallback)
    {
        this.getTransaction();
        // The Transaction goes to the callback so the asynchronous response is traced into it.
        call.enqueue(new TracedCallback(responseCallback, this.transaction));
    }
    
    @Override
    public void cancel()
    {
        this.call.cancel();
    }
    
    @Override
    public boolean isCanceled()
    {
        return this.call.isCanceled();
    }

    /**
     * Creates the Transaction lazily if none was given. It records the request on every call, so
     * execute, enqueue and recordError each trace the request again.
     */
    public Transaction getTransaction()
    {
        if (this.transaction == null)
        {
            this.transaction = new Transaction();
        }
        
        TransactionTracer.traceRequest(this.transaction, this.request);
        
        return this.transaction;
    }
    
    /**
     * 异常上报
     * 
     * @param exception
     */
    public void recordError(Exception exception)
    {
        ErrorReporter.reportError(this.getTransaction(), exception);
    }

}
