/*
 * Wraps a caller's Apache ResponseHandler. Each response is first passed to HttpResponseTracer
 * with the Transaction given at wrap time, then handed unchanged to the real handler, and that
 * handler's result is returned.
 */
package com.mob.mobapm.instrument.apache;

import com.mob.mobapm.core.Transaction;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

/**
 * 用于包装真正的 ResponseHandler
 */
@Deprecated
public final class TransactionResponseHandler<T> implements ResponseHandler<T>
{
    private final ResponseHandler<T> handler;
    private final Transaction transaction;
    
    private TransactionResponseHandler(ResponseHandler<T> handler, Transaction transaction)
    {
        this.handler = handler;
        this.transaction = transaction;
    }
    
    /**
     * The constructor is private, so wrap is the only way to build one; the wildcard lets it take
     * a handler for any subtype of T.
     */
    public static <T> ResponseHandler<? extends T> wrap(ResponseHandler<? extends T> handler,
            Transaction transaction)
    {
        return new TransactionResponseHandler<>(handler, transaction);
    }
    
    @Override
    public T handleResponse(HttpResponse response)
            throws ClientProtocolException, IOException
    {
        // Tracing runs before the real handler, so it sees the response before the handler reads
        // it.
        HttpResponseTracer.traceResponse(this.transaction, response);
        return this.handler.handleResponse(response);
    }
}
