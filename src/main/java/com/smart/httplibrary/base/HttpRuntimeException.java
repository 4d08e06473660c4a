package com.smart.httplibrary.base;

/**
 * A request that reached the server but failed there; the message is the server's, and
 * ExceptionConverter shows it as it is.
 */
public class HttpRuntimeException extends RuntimeException {

    public HttpRuntimeException(String message) {
        super(message);
    }
}
