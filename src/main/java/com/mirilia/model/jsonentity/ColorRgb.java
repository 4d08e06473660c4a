/*
 * Carries two ints, green and blue, each set and read on its own; either one reads 0 until it is
 * set.
 */
package com.mirilia.model.jsonentity;

import java.io.Serializable;

/** 一组整数结果：green 为结果，blue 为变更时间 */
public class ColorRgb implements Serializable {
    private static final long serialVersionUID = 1L;

    private int green;
    private int blue;

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }
}
