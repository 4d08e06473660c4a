/*
 * Lazily created singleton holding a Retrofit built on HttpClientFactory's client with a Gson
 * converter and RxJava2 call adapter. create and getApiService build service proxies from the
 * current Retrofit, and setBaseUrl replaces it with a copy pointing elsewhere.
 */
package com.smart.httplibrary.manager;

import android.content.Context;

import com.smart.httplibrary.ApiService;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;

/**
 * 创建Retrofit 实例
 */
public class RetrofitManager {

    private static final String TAG = RetrofitManager.class.getSimpleName();

    private static RetrofitManager instance;

    private Retrofit retrofit;

    private String baseUrl;

    private RetrofitManager(Context context) {
        baseUrl = "";
        initRetrofit(context);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static synchronized RetrofitManager getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitManager(context);
        }
        return instance;
    }

    public void initRetrofit(Context context) {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://192.168.1.130:446/")
                //设置OKHttpClient
                .client(HttpClientFactory.getClient(context))
                //配置转化库
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                //配置回调库，采用RxJava
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    //对外提供方法
    public <T> T create(final Class<T> service) {
        return retrofit.create(service);
    }

    //对外提供方法
    public ApiService getApiService() {
        return retrofit.create(ApiService.class);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // Proxies made earlier stay bound to the old Retrofit and its base URL. Retrofit rejects a
        // base URL not ending in a slash.
        retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
    }

}
