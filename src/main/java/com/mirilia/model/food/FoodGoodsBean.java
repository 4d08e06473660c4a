/*
 * One dish as listed in a category, plus a locally kept count of how many are chosen; only cid and
 * count can be changed through this class.
 */
package com.mirilia.model.food;

import java.io.Serializable;

/** 分类里的一个菜品 */
public class FoodGoodsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String good_id;
    private String cid;
    private String name;
    private String image;
    private String price;
    private String sale_num;

    /** 已选数量（本地） */
    private int count;

    public String getGood_id() {
        return good_id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getSale_num() {
        return sale_num;
    }

    public int getCount() {
        return count;
    }

    /**
     * Accepts any int, including 0 or negative values; nothing here bounds it, and a new object
     * starts at 0.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
