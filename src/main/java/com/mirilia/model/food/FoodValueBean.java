/*
 * One selectable value of a dish attribute: a label, an extra price and a default flag, all
 * read-only, plus the owning attribute's name and type, which can be set.
 */
package com.mirilia.model.food;

import java.io.Serializable;

/** 属性的一个可选值 */
public class FoodValueBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String text;
    private double price;
    /**
     * Starts false unless set by other means; isIs_default reads it.
     */
    private boolean is_default;

    /** 所属属性的名字和类型（选中时填入） */
    private String name;
    private int type;

    public String getText() {
        return text;
    }

    public double getPrice() {
        return price;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
