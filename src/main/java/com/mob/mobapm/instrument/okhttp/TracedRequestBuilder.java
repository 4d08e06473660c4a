/*
 * Stands in for an OkHttp Request.Builder but forwards each setter and build to the builder it
 * wraps. The request produced is therefore the one the wrapped builder would produce. The
 * wrapper's own inherited builder state is never touched by these methods.
 */
package com.mob.mobapm.instrument.okhttp;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.net.URL;

public class TracedRequestBuilder extends Request.Builder
{
    private Request.Builder delegate;

    public TracedRequestBuilder(Request.Builder builder)
    {
        // The superclass state created here is never used by the overridden methods.
        super();
        this.delegate = builder;
    }
    
    @Override
    public Request.Builder get()
    {
        // Returns the delegate, not this wrapper, so any chained call after the first goes
        // straight to the original builder.
        return this.delegate.get();
    }

    @Override
    public Request.Builder head()
    {
        return this.delegate.head();
    }

    @Override
    public Request.Builder post(RequestBody body)
    {
        return this.delegate.post(body);
    }

    @Override
    public Request.Builder delete()
    {
        return this.delegate.delete();
    }

    @Override
    public Request.Builder patch(RequestBody body)
    {
        return this.delegate.patch(body);
    }

    @Override
    public Request.Builder url(String url)
    {
        return this.delegate.url(url);
    }

    @Override
    public Request.Builder url(URL url)
    {
        return this.delegate.url(url);
    }

    @Override
    public Request.Builder put(RequestBody body)
    {
        return this.delegate.put(body);
    }

    @Override
    public Request.Builder method(String method, RequestBody body)
    {
        // Validation of the method and body happens in the delegate, as with every other setter
        // here.
        return this.delegate.method(method, body);
    }

    @Override
    public Request.Builder tag(Object tag)
    {
        return this.delegate.tag(tag);
    }

    @Override
    public Request.Builder header(String name, String value)
    {
        return this.delegate.header(name, value);
    }

    @Override
    public Request.Builder removeHeader(String name)
    {
        return this.delegate.removeHeader(name);
    }

    @Override
    public Request.Builder addHeader(String name, String value)
    {
        return this.delegate.addHeader(name, value);
    }

    @Override
    public Request.Builder headers(Headers headers)
    {
        return this.delegate.headers(headers);
    }

    @Override
    public Request.Builder cacheControl(CacheControl cacheControl)
    {
        return this.delegate.cacheControl(cacheControl);
    }

    @Override
    public Request build()
    {
        // Built entirely from the delegate's state; the wrapper adds nothing to the Request.
        return this.delegate.build();
    }

}
