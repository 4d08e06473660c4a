package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (not served): the error a sign-in, share or
 * graph request reports.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
