/*
 * Static entry points that each perform an OkHttp operation: creating a call, building a request,
 * adjusting a response builder, or opening a URL connection. When MobApm.enabled is set, the
 * result is wrapped in a traced type. A call becomes a TracedCall with a new Transaction, builders
 * become TracedRequestBuilder or TracedResponseBuilder, and connections become
 * TracedHttpUrlConnection or TracedHttpsUrlConnection. When the flag is off, each method returns
 * what the plain OkHttp call gives. The flag is read on every call, so changing it affects only
 * later calls.
 */
package com.mob.mobapm.instrument.okhttp;

import com.mob.mobapm.MobApm;
import com.mob.mobapm.core.Transaction;
import com.mob.mobapm.instrument.TracedHttpUrlConnection;
import com.mob.mobapm.instrument.TracedHttpsUrlConnection;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * OkHttp Instrumentation的钩子类
 * 
 */
public class OkHttpInstrumentation implements com.mob.tools.c.a_2
{
    static final String CACHE_RESPONSE_BODY_CLASS = "com.squareup.okhttp.Cache$CacheResponseBody";

    /**
     * 开启时用 TracedCall 包装原始的 Call
     */
    public static Call traceCall(OkHttpClient client, Request request)
    {
        Transaction transaction;
        Call call;
        Call delegate;

        // Disabled: no Transaction is created and the plain call is returned.
        if (!MobApm.enabled)
        {
            return client.newCall(request);
        }
        else
        {
            transaction = new Transaction();
            // The real call is still created by the client; TracedCall forwards execute, enqueue
            // and cancel to it.
            delegate = client.newCall(request);
            call = new TracedCall(client, request, delegate,
                    transaction);
            return call;
        }
    }

    public static Request buildRequest(Request.Builder builder)
    {
        if (!MobApm.enabled)
        {
            return builder.build();
        }
        // TracedRequestBuilder only forwards to the given builder, so the Request is the one
        // builder.build() would give.
        return new TracedRequestBuilder(builder).build();
    }

    public static Response.Builder wrapResponseBuilder(Response.Builder builder)
    {
        if (!MobApm.enabled)
        {
            return builder;
        }
        return new TracedResponseBuilder(builder);
    }

    public static Response.Builder traceResponseBody(
            Response.Builder builder, ResponseBody body)
    {
        if (!MobApm.enabled)
        {
            return builder.body(body);
        }
        // The body is set on the original builder through the wrapper, and that original builder
        // is what comes back.
        return new TracedResponseBuilder(builder).body(body);
    }

    /**
     * 处理对URL方式访问的情况
     */
    public static HttpURLConnection openConnection(OkUrlFactory delegate,
            URL url)
    {
        // The connection is opened before the flag check, so the URL is opened whether or not
        // tracing is on.
        HttpURLConnection conn = delegate.open(url);
        String protocol;

        if (!MobApm.enabled)
        {
            return conn;
        }

        protocol = url.getProtocol();
        // An "https" URL whose connection is not an HttpsURLConnection falls to the last branch
        // and gets the plain HTTP wrapper.
        if (protocol.equals("http"))
        {
            conn = new TracedHttpUrlConnection(conn);
        }
        else if (protocol.equals("https")
                && (conn instanceof HttpsURLConnection))
        {
            conn = new TracedHttpsUrlConnection((HttpsURLConnection) conn);
        }
        else
        {
            conn = new TracedHttpUrlConnection(conn);
        }

        return conn;
    }

    public static ResponseBody getBody(Response response)
    {
        return response.body();
    }

}
