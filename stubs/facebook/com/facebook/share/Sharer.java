package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer (not served): names the result type of a share. The
 * stand-in's shares never succeed, so no Result is ever made.
 */
public interface Sharer {

    class Result {
    }
}
