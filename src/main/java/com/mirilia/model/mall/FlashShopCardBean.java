/*
 * Pairs a goods_id with an item string as one entry of the gList sent by FlashShopCardReqBean and
 * read by FlashShopCardResBean. It has only the two-argument constructor.
 */
package com.mirilia.model.mall;

/**
 * 闪购商品购物车实体
 */
public class FlashShopCardBean {

    /**
     * 商品ID
     */
    private String goods_id;

    private String item;

    public FlashShopCardBean(String goods_id, String item) {
        this.goods_id = goods_id;
        this.item = item;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
