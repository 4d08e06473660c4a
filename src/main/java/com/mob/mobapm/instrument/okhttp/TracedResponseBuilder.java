/*
 * Stands in for an OkHttp Response.Builder but forwards each setter and build to the builder it
 * wraps. The response produced is therefore the one the wrapped builder would produce.
 * OkHttpInstrumentation returns this wrapper from wrapResponseBuilder when tracing is on.
 */
package com.mob.mobapm.instrument.okhttp;

import com.squareup.okhttp.Handshake;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

public class TracedResponseBuilder extends Response.Builder
{
    private Response.Builder delegate;

    public TracedResponseBuilder(Response.Builder builder)
    {
        super();
        // The inherited builder state from super() is never read or written by the overrides.
        this.delegate = builder;
    }

    @Override
    public Response.Builder request(Request request)
    {
        // Returns the delegate, not this wrapper, so later calls in a chain go to the original
        // builder directly.
        return this.delegate.request(request);
    }

    @Override
    public Response.Builder protocol(Protocol protocol)
    {
        return this.delegate.protocol(protocol);
    }

    @Override
    public Response.Builder code(int code)
    {
        return this.delegate.code(code);
    }

    @Override
    public Response.Builder message(String message)
    {
        return this.delegate.message(message);
    }

    @Override
    public Response.Builder handshake(Handshake handshake)
    {
        return this.delegate.handshake(handshake);
    }

    @Override
    public Response.Builder header(String name, String value)
    {
        return this.delegate.header(name, value);
    }

    @Override
    public Response.Builder removeHeader(String name)
    {
        return this.delegate.removeHeader(name);
    }

    @Override
    public Response.Builder addHeader(String name, String value)
    {
        return this.delegate.addHeader(name, value);
    }

    @Override
    public Response.Builder headers(Headers headers)
    {
        return this.delegate.headers(headers);
    }

    @Override
    public Response.Builder body(ResponseBody body)
    {
        // The body is passed to the delegate unchanged; traceResponseBody relies on this to set
        // the body on the original builder.
        return this.delegate.body(body);
    }

    @Override
    public Response.Builder networkResponse(Response networkResponse)
    {
        return this.delegate.networkResponse(networkResponse);
    }

    @Override
    public Response.Builder cacheResponse(Response cacheResponse)
    {
        return this.delegate.cacheResponse(cacheResponse);
    }

    @Override
    public Response.Builder priorResponse(Response priorResponse)
    {
        return this.delegate.priorResponse(priorResponse);
    }

    @Override
    public Response build()
    {
        // Built from the delegate's state alone, so the Response matches what the original builder
        // would give.
        return this.delegate.build();
    }
}
