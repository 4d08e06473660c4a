/*
 * Keeps one process-wide manager that lazily builds and caches a single OkHttpClient with basic
 * logging and 30-second connect, read and write timeouts. OkHttpUtil takes each request's client
 * from getClient, so a client stored with setClient replaces the default for all later calls.
 * applySsl only configures a builder the caller passes in.
 */
package com.smart.httplibrary.net;

import android.content.Context;

import com.smart.httplibrary.ssl.HostWhitelistVerifier;
import com.smart.httplibrary.ssl.SslContextFactory;

import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Client 管理器
 */
public class HttpClientManager {

    private static HttpClientManager instance ;

    private HttpClientManager() { }

    public static HttpClientManager getInstance(){
        // The outer test skips the lock once the instance exists. The inner test stops two threads
        // that both saw null from each creating an instance.
        if(instance == null){
            synchronized (HttpClientManager.class){
                if(instance == null){
                    instance = new HttpClientManager(); //单例模式
                }
            }
        }
        return instance ;
    }

    //创建Client
    private OkHttpClient client ;
    public OkHttpClient getClient(){
        // The client is built on the first call only. Later calls return the cached one, including
        // a client installed by setClient.
        if(client == null){
            //日志拦截器
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // BASIC level logs only the request line and response status of every call.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            //构建OkHttpClient
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30,TimeUnit.SECONDS)
                    .writeTimeout(30,TimeUnit.SECONDS);

            client = builder.build();
        }
        return client;
    }

    public void setClient(OkHttpClient client){
        this.client = client ;
    }


    /**
     * 设置证书
     */
    public OkHttpClient.Builder applySsl(Context context, OkHttpClient.Builder builder) {
        //证书
        if (context != null){
            // With a null context the builder comes back unchanged. If createSslContext throws,
            // neither the verifier nor the socket factory is set.
            SSLContext sslc = null;
            try {
                sslc = SslContextFactory.createSslContext(context);
                //主机校验
                builder.hostnameVerifier(new HostWhitelistVerifier());
                builder.sslSocketFactory(sslc.getSocketFactory());
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return builder;
    }



}
