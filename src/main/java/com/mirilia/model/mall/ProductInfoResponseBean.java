/*
 * Reads the goods-detail reply: the GETECOMMERCEDETAIL object holds a Result code and a Data
 * payload with the goods' texts, pictures, prices, postage rules, coupon and time values, spec
 * JSON and purchase ticker. Callers step from the response to getGETECOMMERCEDETAIL and then to
 * getData, and each step can be null when the reply lacks that key.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

import java.io.Serializable;
import java.util.List;

/** 响应：商品详情（GETECOMMERCEDETAIL） */
public class ProductInfoResponseBean extends BaseCommandsBean {
    @SerializedName("GETECOMMERCEDETAIL")
    private GetEcommerceDetail GETECOMMERCEDETAIL;

    public GetEcommerceDetail getGETECOMMERCEDETAIL() {
        return GETECOMMERCEDETAIL;
    }

    /**
     * Inner class that Gson fills while reading the reply.
     */
    public class GetEcommerceDetail {
        /**
         * Result reads as 0 when the key is missing, so an absent code looks the same as a code of
         * 0.
         */
        @SerializedName("Result")
        private int Result;
        /**
         * The field and its type share the name Data; Java keeps type names and variable names
         * apart, so both the declaration and the Data return type compile.
         */
        @SerializedName("Data")
        private Data Data;

        public int getResult() {
            return Result;
        }

        public Data getData() {
            return Data;
        }
    }

    /**
     * Static nested, so a Data can be kept and serialized on its own, without the reply that
     * carried it.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        private String goods_id;
        /**
         * business_id is an int while goods_id is text; a non-numeric business_id in the JSON
         * makes Gson throw while parsing.
         */
        private int business_id;
        private String source;
        private String title;
        private String sub_title;
        private String goods_name;
        private String picname;
        private String main_pic;
        private String pictures;
        private String org_pic;

        /** 商品类型 */
        private int is_member;
        private int restriction;
        private String count_time;
        private String currency;
        private String show_currency;
        /**
         * The prices are floats, with about seven significant digits, so a value such as 0.1 is
         * not stored exactly; act_price_d and org_price_d hold separate text values.
         */
        private float act_price;
        private float org_price;
        private String act_price_d;
        private String org_price_d;
        private String goods_flag;
        private String logistics;
        private String shipping_label;
        private int buy_num;
        private String ipoint;
        /**
         * The three postage values differ in type: postage and goods_postage are floats, while
         * sum_postage is an int.
         */
        private float postage;
        private float goods_postage;
        private int sum_postage;
        /**
         * Postage bands as PostageIntervalBean entries; null, not empty, when the reply has no
         * mail_rule.
         */
        private List<PostageIntervalBean> mail_rule;
        private String country;
        private String city;
        /**
         * Kept as text, unlike the float prices, so it must be parsed before it is compared with
         * act_price.
         */
        private String min_act_pay_money;
        private int use_coupon;
        /**
         * Both are ints that read as 0 when their keys are absent.
         */
        private int offers_time;
        private int expir_time;
        private String no_password_pays;

        /** 规格（JSON 文本） */
        private String items;
        /**
         * The purchase-ticker entries; null when absent.
         */
        private List<FlashBean> flash;

        public String getGoods_id() {
            return goods_id;
        }

        public int getBusiness_id() {
            return business_id;
        }

        public String getSource() {
            return source;
        }

        public String getTitle() {
            return title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getPicname() {
            return picname;
        }

        public String getMain_pic() {
            return main_pic;
        }

        public String getPictures() {
            return pictures;
        }

        public String getOrg_pic() {
            return org_pic;
        }

        public int getIs_member() {
            return is_member;
        }

        public int getRestriction() {
            return restriction;
        }

        public String getCount_time() {
            return count_time;
        }

        public String getCurrency() {
            return currency;
        }

        public String getShow_currency() {
            return show_currency;
        }

        public float getAct_price() {
            return act_price;
        }

        public float getOrg_price() {
            return org_price;
        }

        public String getAct_price_d() {
            return act_price_d;
        }

        public String getOrg_price_d() {
            return org_price_d;
        }

        public String getGoods_flag() {
            return goods_flag;
        }

        public String getLogistics() {
            return logistics;
        }

        public String getShipping_label() {
            return shipping_label;
        }

        public int getBuy_num() {
            return buy_num;
        }

        public String getIpoint() {
            return ipoint;
        }

        public float getPostage() {
            return postage;
        }

        public float getGoods_postage() {
            return goods_postage;
        }

        public int getSum_postage() {
            return sum_postage;
        }

        public List<PostageIntervalBean> getMail_rule() {
            return mail_rule;
        }

        public String getCountry() {
            return country;
        }

        public String getCity() {
            return city;
        }

        public String getMin_act_pay_money() {
            return min_act_pay_money;
        }

        public int getUse_coupon() {
            return use_coupon;
        }

        public int getOffers_time() {
            return offers_time;
        }

        public int getExpir_time() {
            return expir_time;
        }

        public String getNo_password_pays() {
            return no_password_pays;
        }

        /**
         * Returns the raw spec text; callers must parse the JSON themselves, and it is null when
         * absent.
         */
        public String getItems() {
            return items;
        }

        public List<FlashBean> getFlash() {
            return flash;
        }
    }
}
