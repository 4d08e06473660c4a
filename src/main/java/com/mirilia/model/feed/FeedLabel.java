/*
 * Holds a label's id, name and colour string. Every field is write-only here.
 */
package com.mirilia.model.feed;

import java.io.Serializable;

/** 动态标签 */
public class FeedLabel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String color;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
