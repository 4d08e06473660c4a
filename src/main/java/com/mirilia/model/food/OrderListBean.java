/*
 * One order in an order list: ids, shop, table, time, total and status, a tip state that can be
 * changed through setShow_tips, the tip options and the dish images.
 */
package com.mirilia.model.food;

import java.io.Serializable;
import java.util.List;

/** 点餐订单 */
public class OrderListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String order_id;
    private String shop;
    private String tableNumber;
    private String time;
    private String total;

    /** Paid、Complete、Refunded、Canceled、Unpaid */
    private String status;

    /** 0 不显示小费，1 可付小费，2 已付小费 */
    private int show_tips;
    private List<TipsItemsBean> tips_items;
    private List<orderPicBean> items;

    public String getOrder_id() {
        return order_id;
    }

    public String getShop() {
        return shop;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public String getTime() {
        return time;
    }

    public String getTotal() {
        return total;
    }

    public String getStatus() {
        return status;
    }

    public int getShow_tips() {
        return show_tips;
    }

    /**
     * Accepts any int; a value other than the three listed in the field comment is stored as
     * given.
     */
    public void setShow_tips(int show_tips) {
        this.show_tips = show_tips;
    }

    public List<TipsItemsBean> getTips_items() {
        return tips_items;
    }

    public List<orderPicBean> getItems() {
        return items;
    }

    /**
     * Static nested, so it can be built without an OrderListBean instance; it holds one image
     * string.
     */
    public static class orderPicBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String image;

        public String getImage() {
            return image;
        }
    }

    /**
     * Pairs a rate label with a tip amount; a float keeps about seven significant digits, so 12.35
     * is held as the nearest float, not exactly.
     */
    public static class TipsItemsBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String rates;
        private float tips;

        public String getRates() {
            return rates;
        }

        public float getTips() {
            return tips;
        }
    }
}
