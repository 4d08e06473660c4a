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

    /**
     * Builds a new client on every call; nothing is cached.
     */
    public static OkHttpClient getClient(Context context) {
        return buildClient(context);
    }

    public static OkHttpClient buildClient(Context context) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.a(HttpLoggingInterceptor.Level.BODY);
        y.a_2 builder = new y.a_2();
        builder.a(loggingInterceptor);
        // Network interceptor that logs the request body as text, then the request line.
        builder.b(new Interceptor() {
            @Override
            public Response a(a_2 chain) throws IOException {
                Request request = chain.a();
                RequestBody body = request.d();
                // The request proceeds before its body is copied into a local buffer. The copy is
                // only logged and does not change what was sent.
                Response response = chain.a(request);
                Buffer buffer = new Buffer();
                body.a(buffer);
                // Falls back to UTF-8 when the body has no content type or no charset.
                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = body.b();
                if (contentType != null) {
                    charset = contentType.a(charset);
                }
                Log.d("OkHttpClient::Body::", buffer.readString(charset));
                Log.e("OkHttpClient::Body::", request.toString());
                return response;
            }
        });
        // Three timeouts of 15, 20 and 20 seconds are set on the builder.
        builder.a(15L, TimeUnit.SECONDS);
        builder.b(20L, TimeUnit.SECONDS);
        builder.c(20L, TimeUnit.SECONDS);
        return builder.c();
    }

}
