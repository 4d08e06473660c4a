package com.mirilia.model.feed;

import java.io.Serializable;

/** 动态标签 */
public class FeedLabel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
