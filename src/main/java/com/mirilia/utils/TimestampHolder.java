/*
 * Holds one static timestamp, 0 until set; values of zero or below are ignored, keeping the last
 * positive one.
 */
package com.mirilia.utils;

public class TimestampHolder {
    private static long timestamp;

    public static void setTimestamp(long timestamp) {
        if (timestamp > 0) {
            TimestampHolder.timestamp = timestamp;
        }
    }

    public static long getTimestamp() {
        return timestamp;
    }

}
