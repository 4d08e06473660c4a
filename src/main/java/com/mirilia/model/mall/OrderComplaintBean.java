/*
 * A mutable order complaint: order id, reason, description, contact number and a list of Items,
 * each with its own goods id, problem text and photo list. Every field has a getter and setter, so
 * the complaint can be built by hand and sent, or filled from JSON.
 */
package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.List;

/** 订单投诉 */
public class OrderComplaintBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String order_id;
    private String complaints_reason;
    private String description;
    private String contact_number;
    /**
     * setItem stores the caller's list itself, not a copy, so later changes to that list show up
     * here.
     */
    private List<Item> item;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getComplaints_reason() {
        return complaints_reason;
    }

    public void setComplaints_reason(String complaints_reason) {
        this.complaints_reason = complaints_reason;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContact_number() {
        return contact_number;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public List<Item> getItem() {
        return item;
    }

    public void setItem(List<Item> item) {
        this.item = item;
    }

    /**
     * Static nested, so an Item is made as new OrderComplaintBean.Item() without an outer
     * complaint.
     */
    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * goodsId is camelCase while its siblings use underscores; with no naming policy, the JSON
         * key is exactly goodsId.
         */
        private String goodsId;
        private String item_problem;
        /**
         * Each photo entry is a string; setPhotos also keeps the given list rather than a copy.
         */
        private List<String> photos;

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public String getItem_problem() {
            return item_problem;
        }

        public void setItem_problem(String item_problem) {
            this.item_problem = item_problem;
        }

        public List<String> getPhotos() {
            return photos;
        }

        public void setPhotos(List<String> photos) {
            this.photos = photos;
        }
    }
}
