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
    private String price;
    private List<FoodAttributeBean> attribute;

    public String getGood_id() {
        return good_id;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<FoodAttributeBean> getAttribute() {
        return attribute;
    }

    public void setAttribute(List<FoodAttributeBean> attribute) {
        this.attribute = attribute;
    }
}
