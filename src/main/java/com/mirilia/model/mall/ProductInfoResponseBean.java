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

    public void setGETECOMMERCEDETAIL(GetEcommerceDetail GETECOMMERCEDETAIL) {
        this.GETECOMMERCEDETAIL = GETECOMMERCEDETAIL;
    }

    public class GetEcommerceDetail {
        @SerializedName("Result")
        private int Result;
        @SerializedName("Data")
        private Data Data;

        public int getResult() {
            return Result;
        }

        public void setResult(int result) {
            Result = result;
        }

        public Data getData() {
            return Data;
        }

        public void setData(Data data) {
            Data = data;
        }
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        private String goods_id;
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
        private float act_price;
        private float org_price;
        private String act_price_d;
        private String org_price_d;
        private String goods_flag;
        private String logistics;
        private String shipping_label;
        private int buy_num;
        private String ipoint;
        private float postage;
        private float goods_postage;
        private int sum_postage;
        private List<PostageIntervalBean> mail_rule;
        private String country;
        private String city;
        private String min_act_pay_money;
        private int use_coupon;
        private int offers_time;
        private int expir_time;
        private String no_password_pays;

        /** 规格（JSON 文本） */
        private String items;
        private List<FlashBean> flash;

        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public int getBusiness_id() {
            return business_id;
        }

        public void setBusiness_id(int business_id) {
            this.business_id = business_id;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public String getPicname() {
            return picname;
        }

        public String getMain_pic() {
            return main_pic;
        }

        public void setMain_pic(String main_pic) {
            this.main_pic = main_pic;
        }

        public String getPictures() {
            return pictures;
        }

        public void setPictures(String pictures) {
            this.pictures = pictures;
        }

        public String getOrg_pic() {
            return org_pic;
        }

        public void setOrg_pic(String org_pic) {
            this.org_pic = org_pic;
        }

        public int getIs_member() {
            return is_member;
        }

        public void setIs_member(int is_member) {
            this.is_member = is_member;
        }

        public int getRestriction() {
            return restriction;
        }

        public void setRestriction(int restriction) {
            this.restriction = restriction;
        }

        public String getCount_time() {
            return count_time;
        }

        public void setCount_time(String count_time) {
            this.count_time = count_time;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getShow_currency() {
            return show_currency;
        }

        public void setShow_currency(String show_currency) {
            this.show_currency = show_currency;
        }

        public float getAct_price() {
            return act_price;
        }

        public void setAct_price(float act_price) {
            this.act_price = act_price;
        }

        public float getOrg_price() {
            return org_price;
        }

        public void setOrg_price(float org_price) {
            this.org_price = org_price;
        }

        public String getAct_price_d() {
            return act_price_d;
        }

        public String getOrg_price_d() {
            return org_price_d;
        }

        public void setOrg_price_d(String org_price_d) {
            this.org_price_d = org_price_d;
        }

        public String getGoods_flag() {
            return goods_flag;
        }

        public String getLogistics() {
            return logistics;
        }

        public void setLogistics(String logistics) {
            this.logistics = logistics;
        }

        public String getShipping_label() {
            return shipping_label;
        }

        public int getBuy_num() {
            return buy_num;
        }

        public void setBuy_num(int buy_num) {
            this.buy_num = buy_num;
        }

        public String getIpoint() {
            return ipoint;
        }

        public float getPostage() {
            return postage;
        }

        public void setPostage(float postage) {
            this.postage = postage;
        }

        public float getGoods_postage() {
            return goods_postage;
        }

        public void setGoods_postage(float goods_postage) {
            this.goods_postage = goods_postage;
        }

        public int getSum_postage() {
            return sum_postage;
        }

        public void setSum_postage(int sum_postage) {
            this.sum_postage = sum_postage;
        }

        public List<PostageIntervalBean> getMail_rule() {
            return mail_rule;
        }

        public void setMail_rule(List<PostageIntervalBean> mail_rule) {
            this.mail_rule = mail_rule;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getMin_act_pay_money() {
            return min_act_pay_money;
        }

        public void setMin_act_pay_money(String min_act_pay_money) {
            this.min_act_pay_money = min_act_pay_money;
        }

        public int getUse_coupon() {
            return use_coupon;
        }

        public void setUse_coupon(int use_coupon) {
            this.use_coupon = use_coupon;
        }

        public int getOffers_time() {
            return offers_time;
        }

        public void setOffers_time(int offers_time) {
            this.offers_time = offers_time;
        }

        public int getExpir_time() {
            return expir_time;
        }

        public void setExpir_time(int expir_time) {
            this.expir_time = expir_time;
        }

        public String getNo_password_pays() {
            return no_password_pays;
        }

        public void setNo_password_pays(String no_password_pays) {
            this.no_password_pays = no_password_pays;
        }

        public String getItems() {
            return items;
        }

        public void setItems(String items) {
            this.items = items;
        }

        public List<FlashBean> getFlash() {
            return flash;
        }
    }
}
