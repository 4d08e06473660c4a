package com.facebook.internal;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's Utility (not served): the one helper the code calls.
 */
public final class Utility {

    public static <T> boolean isNullOrEmpty(Collection<T> c) {
        return c == null || c.isEmpty();
    }
}
