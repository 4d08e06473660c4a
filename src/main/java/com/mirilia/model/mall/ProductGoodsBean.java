/*
 * One line of an order, read from JSON: its ids, name, detail, count, total price and after-sales
 * flag, all strings with getters only.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 订单中的商品 */
public class ProductGoodsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String order_id;
    private String goods_id;
    private String goods_name;
    private String goods_detail;
    /**
     * Count and total are text; a total of "12.00" for a count of "2" must be parsed before
     * deriving a unit price of 6.
     */
    private String goods_num;
    private String total_price;

    /** "0" 未申请售后 */
    private String is_submit_service;

    public String getOrder_id() {
        return order_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_detail() {
        return goods_detail;
    }

    public String getGoods_num() {
        return goods_num;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getIs_submit_service() {
        return is_submit_service;
    }
}
