/*
 * Read-only dish detail: id, name, image, description, price and the attributes a customer can
 * pick, exposed through getters only.
 */
package com.mirilia.model.food;

import java.io.Serializable;
import java.util.List;

/** 菜品详情（含可选属性） */
public class FoodGoodDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String good_id;
    private String name;
    private String image;
    private String desc;
    /**
     * Price is kept as a String, so any arithmetic needs parsing first, and a missing or
     * non-numeric value has to be handled by the caller.
     */
    private String price;
    private List<FoodAttributeBean> attribute;

    public String getGood_id() {
        return good_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public List<FoodAttributeBean> getAttribute() {
        return attribute;
    }
}
