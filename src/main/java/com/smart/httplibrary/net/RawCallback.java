/*
 * Receives OkHttpUtil's asynchronous outcome: transport IOExceptions through onFailure, and any
 * HTTP status through onResponse.
 */
package com.smart.httplibrary.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface RawCallback {
    void onFailure(Call call, IOException e);
    void onResponse(Call call, Response response) throws IOException;
}
