/*
 * Maps any Throwable to an ApiException with a numeric code and a fixed display text. Types are
 * tested in order, and anything not listed falls back to the throwable's own message.
 */
package com.smart.httplibrary.base;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

public class ExceptionConverter {

    private static final String networkError = "网络错误";
    private static  final String connectFailed = "连接失败";
    private static  final String jsonParseFailed = "JSON解析失败";
    private static  final String unknownHostMessage = "无法解析该域名";

    /**
     * Every branch sets both code and message, so the result always carries one of the codes 2, 3,
     * 4, 5 or 6. The throwable must be non-null, because the fallback reads its message.
     */
    public static ApiException convert(Throwable throwable){

        ApiException exception = new ApiException(throwable);

        if (throwable instanceof HttpException){
            //网络错误
            exception.setCode(2);
            exception.setDisplayMessage(networkError);
        } else if (throwable instanceof HttpRuntimeException){
            HttpRuntimeException httpRuntimeException = (HttpRuntimeException) throwable;
            exception.setCode(5);
            exception.setDisplayMessage(httpRuntimeException.getMessage());
        }else if (throwable instanceof ConnectException || throwable instanceof SocketTimeoutException){
            //连接错误
            exception.setCode(2);
            // Connection refusals and timeouts share code 2 with HttpException, so only the
            // display text tells them apart.
            exception.setDisplayMessage(connectFailed);
        } else if (throwable instanceof JsonParseException
                || throwable instanceof JSONException
                || throwable instanceof JsonIOException){
            //解析错误
            exception.setCode(3);
            exception.setDisplayMessage(jsonParseFailed);
        } else if (throwable instanceof UnknownHostException){
            exception.setCode(6);
            exception.setDisplayMessage(unknownHostMessage);
        }else {
            //未知错误
            exception.setCode(4);
            // Any unlisted type, for example an IllegalStateException, gets code 4 and its own
            // message, which may be null.
            exception.setDisplayMessage(throwable.getMessage());
        }

        return exception;
    }
}
