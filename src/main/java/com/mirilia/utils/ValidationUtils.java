package com.mirilia.utils;

import java.util.Collection;

/**
 * Checks on values before they are used.
 */
public class ValidationUtils {

    private ValidationUtils() {
        throw new AssertionError();
    }

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
