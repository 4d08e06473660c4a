/*
 * A read-only flash-special session from JSON: title, start hour, countdown text, member flag and
 * its Goods list. Every field has a getter and no setter, so values come from deserialization and
 * are null when their keys are absent.
 */
package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.List;

/** 限时特卖专场 */
public class FlashSpecialBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String start_hour;
    /**
     * The countdown is kept as text, so callers must parse it before doing any arithmetic.
     */
    private String count_time;

    /** 4 会员专场 */
    private String is_member;
    /**
     * Null, not empty, when the reply has no goods key, so check it before iterating.
     */
    private List<Goods> goods;

    public String getTitle() {
        return title;
    }

    public String getStart_hour() {
        return start_hour;
    }

    public String getCount_time() {
        return count_time;
    }

    public String getIs_member() {
        return is_member;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    /**
     * Static nested, so a Goods can be built and serialized without a FlashSpecialBean. Prices,
     * stock and sales counts are all strings; for example act_price "9.99" needs
     * Double.parseDouble before use, which throws on null or empty text.
     */
    public static class Goods implements Serializable {
        private static final long serialVersionUID = 1L;

        private String goods_id;
        private String title;
        private String main_pic;
        private String source;
        private String show_currency;
        private String act_price;
        private String org_price;
        private String num;
        private String sales_num;

        public String getGoods_id() {
            return goods_id;
        }

        public String getTitle() {
            return title;
        }

        public String getMain_pic() {
            return main_pic;
        }

        public String getSource() {
            return source;
        }

        public String getShow_currency() {
            return show_currency;
        }

        public String getAct_price() {
            return act_price;
        }

        public String getOrg_price() {
            return org_price;
        }

        public String getNum() {
            return num;
        }

        public String getSales_num() {
            return sales_num;
        }
    }
}
