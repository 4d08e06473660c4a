/*
 * Read-only dish category: an id, a name and the list of dishes in it; no method here sets a
 * field, so unset values stay null.
 */
package com.mirilia.model.food;

import java.io.Serializable;
import java.util.List;

/** 餐厅的一个菜品分类 */
public class FoodCategoryBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cid;
    private String name;
    private List<FoodGoodsBean> goods;

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public List<FoodGoodsBean> getGoods() {
        return goods;
    }
}
