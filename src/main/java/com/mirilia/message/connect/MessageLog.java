/*
 * Appends each logged message, with its logging time in milliseconds, to a shared static list.
 */
package com.mirilia.message.connect;

import java.util.ArrayList;

public class MessageLog {
    public static ArrayList<Object> messages = new ArrayList<>();

    public static void log(Object message) {
        Object[] record = new Object[] {message,System.currentTimeMillis()};
        messages.add(record);
    }
}
