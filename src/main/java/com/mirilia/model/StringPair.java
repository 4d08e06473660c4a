/*
 * A serializable pair of strings set independently; only the second has a getter, and both stay
 * null until set.
 */
package com.mirilia.model;

import java.io.Serializable;

/** 地区：first 为 zone_id，second 为名称 */
public class StringPair implements Serializable {
    private static final long serialVersionUID = 1L;

    private String first;
    private String second;

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
