/*
 * Describes one flash-sale goods entry as flat fields with get and set pairs and no logic. Any
 * name-based JSON mapping, such as Gson's default, ties each key to its exact field name,
 * including the "_d" on org_price_d.
 */
package com.mirilia.model.mall;

public class FlashSalesBean { // 闪购商品
    /**
     * act_price and org_price_d are strings kept exactly as given. Arithmetic on them needs
     * parsing first, and Double.parseDouble throws NumberFormatException on empty or non-numeric
     * text.
     */
    private String act_price;
    private String goods_id;
    private String main_pic;
    /**
     * num and sales_num are ints that default to 0 when never set.
     */
    private int num;
    private String org_price_d;
    private String show_currency;
    private String source;
    private String title;
    private int sales_num;
    /**
     * subtype is free text; nothing here limits its values.
     */
    private String subtype;

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getOrg_price_d() {
        return org_price_d;
    }

    public void setOrg_price_d(String org_price_d) {
        this.org_price_d = org_price_d;
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getAct_price() {
        return act_price;
    }

    public void setAct_price(String act_price) {
        this.act_price = act_price;
    }

    public int getSales_num() {
        return sales_num;
    }

    public void setSales_num(int sales_num) {
        this.sales_num = sales_num;
    }
}
