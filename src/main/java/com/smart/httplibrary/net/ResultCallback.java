package com.smart.httplibrary.net;

import okhttp3.Response;

/**
 * postJsonSync calls onSuccess when code() is 200 and onFailure otherwise. On IOException it calls
 * neither.
 */
public interface ResultCallback {
    void onSuccess(Response response);
    void onFailure(Response response);
}
