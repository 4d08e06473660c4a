/*
 * Read-only view of one dish attribute: its id, name, selection type and the values to choose
 * from; no method here sets any field.
 */
package com.mirilia.model.food;

import java.io.Serializable;
import java.util.List;

/** 菜品的一个属性（如辣度、加料） */
public class FoodAttributeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attr_id;
    private String name;

    /** 1 单选，2 多选（加价） */
    private int type;
    /**
     * Each FoodValueBean can carry this attribute's name and type through its own setters.
     */
    private List<FoodValueBean> value;

    public String getAttr_id() {
        return attr_id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public List<FoodValueBean> getValue() {
        return value;
    }
}
