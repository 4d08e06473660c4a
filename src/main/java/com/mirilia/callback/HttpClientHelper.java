package com.mirilia.callback;

import java.util.concurrent.TimeUnit;

import com.smart.httplibrary.net.HttpClientManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Helper class to create OkHttp clients and cancel their calls
 */
public class HttpClientHelper {

    /**
     * create HttpClient builder with basic logging and 30 second timeouts
     */
    public static OkHttpClient.Builder createClient() {
        // Level BASIC writes only the request line and response status of every call to the log,
        // for each client built from this builder.
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(logInterceptor);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // Returns the builder, not a client. Callers can add their own settings before calling
        // build().
        return builder;
    }

    /**
     * Cancel requests with specified tag
     */
    public void cancelByTag(Object tag) {
        // A null tag returns before any scan because tag is the receiver of equals(). A call whose
        // own tag is null then simply never matches.
        if (tag == null)
            return;
        for (Call call :
                HttpClientManager.getInstance().getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call :
                HttpClientManager.getInstance().getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    /**
     * Cancel requests of the given client with specified tag
     */
    public static void cancelByTag(OkHttpClient client, Object tag) {
        if (client == null || tag == null)
            return;
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    /**
     * Cancel all queued and running calls of the shared client
     */
    public void cancelAll() {
        // Both lists of the shared client are scanned the same way as in cancelByTag, with no tag
        // filter.
        for (Call call :
                HttpClientManager.getInstance().getClient().dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call :
                HttpClientManager.getInstance().getClient().dispatcher().runningCalls()) {
            call.cancel();
        }

    }

    /**
     * Cancel all queued and running calls of the given client
     */
    public static void cancelAll(OkHttpClient client) {
        if (client == null)
            return;
        for (Call call :
                client.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call :
                client.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

}
