/*
 * Pairs one FoodShopBean with a list of FoodCategoryBean; both stay null until their setters run,
 * so callers check for null before iterating category.
 */
package com.mirilia.model.food;

import java.util.List;

public class FoodShopTotalBean{

    private FoodShopBean shop;/* 商家信息*/
    private List<FoodCategoryBean> category;   /* 商家产品详情*/

    public FoodShopTotalBean() {
    }

    public List<FoodCategoryBean> getCategory() {
        return category;
    }

    public void setCategory(List<FoodCategoryBean> category) {
        this.category = category;
    }

    public FoodShopBean getShop() {
        return shop;
    }

    public void setShop(FoodShopBean shop) {
        this.shop = shop;
    }
}
