/*
 * Serializable pair of two strings with plain getters and setters; nothing here checks or parses
 * either value, so null and format are left to callers.
 */
package com.mirilia.model.feed;

import java.io.Serializable;

/** @ 提及：key 为 uid 列表，value 为文本 */
public class StringPair implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
