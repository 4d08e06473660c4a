/*
 * Sends GET and POST requests through the shared client from HttpClientManager. The asynchronous
 * methods differ only in how they build the Request. Each one enqueues its request and, on a
 * response, logs the protocol, status, full body and every header before handing the Response to
 * the RawCallback. Transport failures are logged and passed to onFailure. postJsonSync instead
 * executes on the calling thread and reports to a ResultCallback by status code.
 */
package com.smart.httplibrary.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;

/**
 * okHttpUtil
 * 请求数据 异步请求
 */

public class OkHttpUtil {

    /**
     * Log tag shared by every method, including the synchronous one.
     */
    private static String TAG = "SimpleOkhttpUtil";

    /**
     * post Json 请求
     * @param url 请求URl
     * @param json json
     * @param callback 回调
     */
    public static void postJson(String url,String json,final RawCallback callback){
        // The charset in the media type makes the JSON string go out UTF-8 encoded.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request
                .Builder()
                .url(url)
                .post(RequestBody.create(mediaType,json ))
                .build();
        // enqueue returns at once, and both callbacks run later on an OkHttp worker thread, not
        // the caller's thread. RawCallback code that touches Android views must switch threads
        // itself.
        HttpClientManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: "+e.getMessage());
                // Only transport-level IOExceptions, such as a refused connection or a timeout,
                // arrive here. HTTP error statuses come through onResponse.
                callback.onFailure(call,e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: "+response.protocol()+" "+response.code()+" "+response.message());
                // peekBody buffers a copy of the whole body with no size limit, so the body can be
                // logged while staying unread for the callback.
                Log.d(TAG, "onResponse: "+response.peekBody(Long.MAX_VALUE).string());
                Headers headers = response.headers();

                // A header that occurs more than once is logged once per value; two Set-Cookie
                // headers give two lines.
                for (int i = 0; i < headers.size(); i++) {
                    Log.d(TAG, "Headers "+headers.name(i) + ":" + headers.value(i));
                }
                // Any status, 200 or 500 alike, reaches onResponse. The callback gets the open
                // Response and is left to read and close its body.
                callback.onResponse(call,response);

            }
        });
    }

    /**
     * post请求 需要设置Headers
     * @param url url
     * @param headers Headers
     * @param callback 回调
     */
    public static void postWithHeaders(String url,FormBody headers,final RawCallback callback){
        // The FormBody passed as headers becomes the form-encoded POST body, and no HTTP request
        // headers are added from it.
        Request request  = new Request
                .Builder()
                .url(url)
                .post(headers)
                .build();
        HttpClientManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: "+e.getMessage());
                callback.onFailure(call,e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: "+response.protocol()+" "+response.code()+" "+response.message());
                Log.d(TAG, "onResponse: "+response.peekBody(Long.MAX_VALUE).string());
                Headers headers = response.headers();

                for (int i = 0; i < headers.size(); i++) {
                    Log.d(TAG, "Headers "+headers.name(i) + ":" + headers.value(i));
                }
                callback.onResponse(call,response);
            }
        });
    }

    /**
     * post请求 需要Body
     * 上传body
     * @param url url
     * @param body body
     * @param callback 回调
     */
    public static void postWithBody(String url,RequestBody body, final RawCallback callback){
        // The caller's RequestBody, with its own content type, is sent unchanged.
        Request request  = new Request
                .Builder()
                .url(url)
                .post(body)
                .build();
        HttpClientManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: "+e.getMessage());
                callback.onFailure(call,e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: "+response.protocol()+" "+response.code()+" "+response.message());
                Log.d(TAG, "onResponse: "+response.peekBody(Long.MAX_VALUE).string());
                Headers headers = response.headers();

                for (int i = 0; i < headers.size(); i++) {
                    Log.d(TAG, "Headers "+headers.name(i) + ":" + headers.value(i));
                }
                callback.onResponse(call,response);
            }
        });
    }

    /**
     * get请求
     * @param url url
     */
    public static void get(String url,final RawCallback callback){
        // A plain GET with no extra headers. Its response goes through the same logging as the
        // POST methods.
        Request request  = new Request
                .Builder()
                .url(url)
                .get()
                .build();
        HttpClientManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: "+e.getMessage());
                callback.onFailure(call,e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: "+response.protocol()+" "+response.code()+" "+response.message());
                Log.d(TAG, "onResponse: "+response.peekBody(Long.MAX_VALUE).string());
                Headers headers = response.headers();

                for (int i = 0; i < headers.size(); i++) {
                    Log.d(TAG, "Headers "+headers.name(i) + ":" + headers.value(i));
                }
                callback.onResponse(call,response);
            }
        });
    }


    /**
     * get请求 需要ContentType
     * @param url url
     */
    public static void getWithContentType(String url,String contentType,final RawCallback callback){
        // header() replaces any earlier Content-Type value, and the GET itself sends no body.
        Request request  = new Request
                .Builder()
                .header("Content-Type", contentType)
                .url(url)
                .get()
                .build();
        HttpClientManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: "+e.getMessage());
                callback.onFailure(call,e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: "+response.protocol()+" "+response.code()+" "+response.message());
                Log.d(TAG, "onResponse: "+response.peekBody(Long.MAX_VALUE).string());
                Headers headers = response.headers();

                for (int i = 0; i < headers.size(); i++) {
                    Log.d(TAG, "Headers "+headers.name(i) + ":" + headers.value(i));
                }
                // Logging runs before the callback, so the body copy is made even when the
                // callback never reads the body.
                callback.onResponse(call,response);
            }
        });
    }








    //同步模式

    /**
     * 同步 post Json 请求，状态码 200 时回调 onSuccess，否则回调 onFailure
     */
    public static void postJsonSync(String url,String json,final ResultCallback callback){
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request
                .Builder()
                .url(url)
                .post(RequestBody.create(mediaType,json ))
                .build();
        // Unlike the other methods, this does not enqueue. It calls execute() on the Call in the
        // caller's thread and runs the callback before returning.
        Call call = HttpClientManager.getInstance().getClient().newCall(request);
        try {
            // execute() blocks until the response headers arrive or one of the client's timeouts
            // fires. On Android this must not run on the main thread, where network access throws
            // NetworkOnMainThreadException.
            Response response = call.execute();
            Log.d(TAG, "onResponse: "+response.protocol()+" "+response.code()+" "+response.message());
            // An IOException from peekBody is caught by the same handler as a failed execute. In
            // both cases the trace is printed and the method returns without calling back.
            Log.d(TAG, "onResponse: "+response.peekBody(Long.MAX_VALUE).string());
            Headers headers = response.headers();
            for (int i = 0; i < headers.size(); i++) {
                Log.d(TAG, "Headers "+headers.name(i) + ":" + headers.value(i));
            }
            // Only exactly 200 goes to onSuccess. Any other value of code() goes to onFailure with
            // the same response.
            if (response.code() == 200){
                callback.onSuccess(response);
            }else{
                callback.onFailure(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }











}
