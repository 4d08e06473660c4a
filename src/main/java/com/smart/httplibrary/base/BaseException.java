package com.smart.httplibrary.base;

/**
 * Base of the HTTP library's own exceptions: a failure of a request, with its cause.
 */
public class BaseException extends Exception {

    public BaseException(Throwable throwable) {
        super(throwable);
    }

    public BaseException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
