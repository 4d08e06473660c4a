/*
 * Two int fields, width and height, written through setters and carried by Java serialization
 * under a fixed version id.
 */
package com.mirilia.model;

import java.io.Serializable;

/** 宽高；也用作两个整数的组合（Alive / LogoutTime） */
public class SizeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int width;
    private int height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
