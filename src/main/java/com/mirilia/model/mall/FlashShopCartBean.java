/*
 * Describes one flash-sale entry held in the cart as flat fields with get and set pairs and no
 * logic. Money values such as act_price, org_price, postage and min_act_pay_money are strings,
 * while check, goods_num, id and the three time fields are ints, so any sum or comparison needs
 * parsing first. mail_rule carries a list of PostageIntervalBean next to the single postage
 * string. Any name-based JSON mapping ties keys to these exact field names, obtion and
 * show_curreney included.
 */
package com.mirilia.model.mall;

import java.util.List;

public class FlashShopCartBean { // 购物车中的闪购商品

    private String item;
    /**
     * obtion and selection are separate strings; nothing here keeps the number and the text in
     * step.
     */
    private String obtion; // 选择的编号
    private String selection; // 选择的内容中文
    /**
     * source is a plain string; this class does not check it against any set of values.
     */
    private String source;
    private String goods_id; // 闪购的商品ID
    private String currency;
    private String country;
    private String show_curreney; // 货币符号
    private String act_price;
    /**
     * business_id is a String here, while DailySpecialsBean uses an int BusinessId, so comparing
     * the two needs a conversion.
     */
    private String business_id;
    private String business_name;
    private String goods_name;
    private String min_act_pay_money; // 最小的满足购买的稍后支付金额
    /**
     * no_pays and no_password_pays are strings, not booleans; this class gives their values no
     * meaning.
     */
    private String no_pays;
    private String no_password_pays;
    /**
     * check is an int rather than a boolean and defaults to 0; any on or off meaning rests on the
     * values callers store.
     */
    private int check;
    /**
     * expir_time, offers_time and unix_time are 32-bit ints, so values above 2147483647 cannot be
     * held; nothing here states their unit.
     */
    private int expir_time;
    /**
     * goods_num is not checked against any limit here, so zero or negative counts are stored as
     * given.
     */
    private int goods_num;
    /**
     * id is an int distinct from the String goods_id; the two are never compared or converted
     * here.
     */
    private int id;
    private int offers_time;
    private String org_price;
    private String postage; // 运费
    private int unix_time;
    private String use_coupon;
    /**
     * viewType is stored like the other fields and defaults to 0 until set.
     */
    private int viewType;
    private String goods_pic;
    /**
     * mail_rule may be null or empty; nothing here falls back to postage in that case.
     */
    private List<PostageIntervalBean> mail_rule; // 该条目的商家的运费规则

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public String getAct_price() {
        return act_price;
    }

    public void setAct_price(String act_price) {
        this.act_price = act_price;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public int getExpir_time() {
        return expir_time;
    }

    public void setExpir_time(int expir_time) {
        this.expir_time = expir_time;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOffers_time() {
        return offers_time;
    }

    public void setOffers_time(int offers_time) {
        this.offers_time = offers_time;
    }

    public String getOrg_price() {
        return org_price;
    }

    public void setOrg_price(String org_price) {
        this.org_price = org_price;
    }

    public String getPostage() {
        return postage;
    }

    public void setPostage(String postage) {
        this.postage = postage;
    }

    public int getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(int unix_time) {
        this.unix_time = unix_time;
    }

    public String getUse_coupon() {
        return use_coupon;
    }

    public void setUse_coupon(String use_coupon) {
        this.use_coupon = use_coupon;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getGoods_pic() {
        return goods_pic;
    }

    public void setGoods_pic(String goods_pic) {
        this.goods_pic = goods_pic;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getNo_pays() {
        return no_pays;
    }

    public void setNo_pays(String no_pays) {
        this.no_pays = no_pays;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getShow_curreney() {
        return show_curreney;
    }

    public void setShow_curreney(String show_curreney) {
        this.show_curreney = show_curreney;
    }

    public String getMin_act_pay_money() {
        return min_act_pay_money;
    }

    public void setMin_act_pay_money(String min_act_pay_money) {
        this.min_act_pay_money = min_act_pay_money;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getObtion() {
        return obtion;
    }

    public void setObtion(String obtion) {
        this.obtion = obtion;
    }

    public String getNo_password_pays() {
        return no_password_pays;
    }

    public void setNo_password_pays(String no_password_pays) {
        this.no_password_pays = no_password_pays;
    }

    public List<PostageIntervalBean> getMail_rule() {
        return mail_rule;
    }

    public void setMail_rule(List<PostageIntervalBean> mail_rule) {
        this.mail_rule = mail_rule;
    }
}
