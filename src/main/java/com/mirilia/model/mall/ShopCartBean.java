/*
 * Serializable record for one shopping-cart row, covering either a merchant header or a product
 * line with price, postage, coupon, source and currency data. The two-argument constructor fills
 * only the merchant id and name. The five-argument one fills only the goods id, selection, item,
 * quantity and cart id, and every other field keeps its default until a setter runs. No method
 * computes anything from the fields, so values such as totalPostage are stored exactly as callers
 * set them.
 */
package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.List;

public class ShopCartBean implements Serializable {

    private String business_name;
    private float org_price;
    private float act_price;
    private String goods_name;
    private String goods_pic;
    private String goods_id;
    private String goods_item;
    private int business_id;
    private String business_pic;
    private String currency;
    private int id;
    /**
     * Starts at 0 for every instance; no constructor assigns another value, so any other view type
     * comes from setViewType.
     */
    private int viewType = 0;
    private int goods_num;
    private String selection;
    private String city;
    private String country;
    private List<PostageIntervalBean> mail_rule;//邮费区间价格
    private float postage;//基础邮费
    private float goods_postage;//运费
    private String obtion;
    /**
     * Starts at -1 rather than 0, and only setTotalPostage changes it, so a read of -1 shows no
     * total has been stored yet unless a caller stored -1 itself, whereas 0 is a stored value.
     */
    private float totalPostage = -1;
    private String obtain;//获得次数
    private String min_act_pay_money;//最低福币数
    private int use_coupon;//是否有优惠券,0没有,1优惠券,2百分比
    private int expir_time;//过期时间
    /**
     * Starts at 0; setCheck accepts any int, and nothing here limits it to particular values.
     */
    private int check = 0;
    private String source;//商品货源(cn china, jp japan, us usa, ca canada, au australia)
    private String show_currency;//显示货币
    private String item;
    private int sum_postage;
    private int unix_time;
    private int offers_time;
    private String no_password_pays;
    private String cart_id;
    private String no_pays;
    private int restriction;

    /**
     * Leaves every field at its declared default: numbers are 0 except totalPostage at -1, and
     * references are null.
     */
    public ShopCartBean() {
    }

    /**
     * Builds a product line from identifiers and quantity only; prices, postage and business
     * fields stay at their defaults, so getAct_price right after this constructor returns 0.
     */
    public ShopCartBean(String goods_id, String selection, String item, int goods_num, String cart_id) {
        this.goods_id = goods_id;
        this.selection = selection;
        this.item = item;
        this.goods_num = goods_num;
        this.cart_id = cart_id;
    }

    /**
     * Builds a merchant header row with only business_id and business_name; goods fields stay null
     * and goods_num stays 0.
     */
    public ShopCartBean(int business_id, String business_name) {
        this.business_id = business_id;
        this.business_name = business_name;
    }

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public float getTotalPostage() {
        return totalPostage;
    }

    public void setTotalPostage(float totalPostage) {
        this.totalPostage = totalPostage;
    }

    public int getRestriction() {
        return restriction;
    }

    public void setRestriction(int restriction) {
        this.restriction = restriction;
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

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are seen by
     * every other holder of this bean.
     */
    public List<PostageIntervalBean> getMail_rule() {
        return mail_rule;
    }

    /**
     * Keeps the given reference as is; null is accepted.
     */
    public void setMail_rule(List<PostageIntervalBean> mail_rule) {
        this.mail_rule = mail_rule;
    }

    public int getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(int unix_time) {
        this.unix_time = unix_time;
    }

    public int getOffers_time() {
        return offers_time;
    }

    public String getNo_password_pays() {
        return no_password_pays;
    }

    public void setNo_password_pays(String no_password_pays) {
        this.no_password_pays = no_password_pays;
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

    public int getUse_coupon() {
        return use_coupon;
    }

    public void setUse_coupon(int use_coupon) {
        this.use_coupon = use_coupon;
    }

    public String getObtain() {
        return obtain;
    }

    public void setObtain(String obtain) {
        this.obtain = obtain;
    }

    public float getPostage() {
        return postage;
    }

    public void setPostage(float postage) {
        this.postage = postage;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getMin_act_pay_money() {
        return min_act_pay_money;
    }

    public void setMin_act_pay_money(String min_act_pay_money) {
        this.min_act_pay_money = min_act_pay_money;
    }

    /**
     * Stored as given; nothing here checks it against the listed source codes.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getShow_currency() {
        return show_currency;
    }

    public void setShow_currency(String show_currency) {
        this.show_currency = show_currency;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public float getOrg_price() {
        return org_price;
    }

    public void setOrg_price(float org_price) {
        this.org_price = org_price;
    }

    /**
     * Prices are binary floats, so decimal amounts such as 0.1 are held only approximately.
     */
    public float getAct_price() {
        return act_price;
    }

    public void setAct_price(float act_price) {
        this.act_price = act_price;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns whatever setCheck last stored, or 0 if it was never called.
     */
    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoods_num() {
        return goods_num;
    }

    /**
     * Accepts any int with no bounds check, so zero or a negative count is stored unchanged.
     */
    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }

    /**
     * Filled only through setGoods_item; neither constructor sets it.
     */
    public String getGoods_item() {
        return goods_item;
    }

    public void setGoods_item(String goods_item) {
        this.goods_item = goods_item;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_pic() {
        return goods_pic;
    }

    public void setGoods_pic(String goods_pic) {
        this.goods_pic = goods_pic;
    }

    public int getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getBusiness_pic() {
        return business_pic;
    }

    public void setBusiness_pic(String business_pic) {
        this.business_pic = business_pic;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * no_pays and no_password_pays are both plain strings stored as given; nothing here parses
     * them.
     */
    public String getNo_pays() {
        return no_pays;
    }

    public void setNo_pays(String no_pays) {
        this.no_pays = no_pays;
    }

    /**
     * item is separate from goods_item; of the two, only item is filled by the five-argument
     * constructor.
     */
    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }


}
