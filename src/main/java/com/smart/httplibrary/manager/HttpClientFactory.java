/*
 * Builds an OkHttpClient with a basic logging interceptor, a network interceptor that logs each
 * request's body and request line, and fixed timeouts. getClient delegates to buildClient, which
 * makes a new client on every call without caching one.
 */
package com.smart.httplibrary.manager;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import okio.Buffer;

/**
 * 创建okHttpClient 实例
 */

public class HttpClientFactory {

    static boolean debug = true;

    public static OkHttpClient getClient(Context context) {
        return buildClient(context);
    }

    public static OkHttpClient buildClient(Context context) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(loggingInterceptor);
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                RequestBody body = request.body();
                // The request proceeds first, so logging happens only after a response arrives; if
                // proceed throws, nothing is logged.
                Response response = chain.proceed(request);
                if (body != null) {
                    Buffer buffer = new Buffer();
                    body.writeTo(buffer);
                    // The body is decoded with the charset from its content type, falling back to
                    // UTF-8 when the type is absent or names none.
                    Charset charset = Charset.forName("UTF-8");
                    MediaType contentType = body.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(charset);
                    }
                    Log.d("OkHttpClient::Body::", buffer.readString(charset));
                }
                Log.e("OkHttpClient::Body::", request.toString());
                return response;
            }
        });
        // Timeouts: 15 seconds to connect, 20 seconds each for reads and writes.
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        return builder.build();
    }

}
