package com.facebook.internal;

/**
 * Stand-in for the Facebook SDK's LoginAuthorizationType (not served): whether read or publish
 * permissions are asked for.
 */
public enum LoginAuthorizationType {
    READ,
    PUBLISH
}
