package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's LoginBehavior (not served): how the sign-in screen is chosen.
 */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
