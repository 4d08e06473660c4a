/*
 * A mutable home-page block: subtype, title, subtitle and an ArrayList of Goods, each holding a
 * goods id, main picture and source. Every member has a setter, so the block can be built in code
 * as well as read from JSON.
 */
package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.ArrayList;

/** 首页“一磅店”模块 */
public class PoundShopBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String subtype;
    private String title;
    private String subtitle;
    /**
     * Declared as ArrayList rather than List, so setGoods accepts only an ArrayList.
     */
    private ArrayList<Goods> goods;

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ArrayList<Goods> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<Goods> goods) {
        this.goods = goods;
    }

    /** 用 shop.new Goods() 创建 */
    public class Goods implements Serializable {
        /**
         * Goods keeps a hidden reference to its enclosing PoundShopBean, so Java serialization of
         * a Goods also writes that enclosing block.
         */
        private String goods_id;
        private String main_pic;
        private String source;

        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public String getMain_pic() {
            return main_pic;
        }

        public void setMain_pic(String main_pic) {
            this.main_pic = main_pic;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
