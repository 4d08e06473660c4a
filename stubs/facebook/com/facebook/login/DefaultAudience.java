package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's DefaultAudience (not served): who sees what the app posts.
 */
public enum DefaultAudience {
    FRIENDS
}
