/*
 * Flat record shared by several replies: AddGamescCardResBean uses it as "Data", AirtimeDataBean
 * holds lists of it, and SinopecRegDataBean holds its game-id and product lists. Every field is a
 * String except viewType, and none carries @SerializedName. A given reply fills only the keys it
 * sends and leaves the rest null. Implementing Serializable lets instances pass through Java
 * serialization.
 */
package com.mirilia.model.recharge;

import java.io.Serializable;

public class RechargeBean implements Serializable{
    /**
     * Gson uses this no-arg constructor when building parsed instances; viewType stays 0 until it
     * is set.
     */
    public RechargeBean() {

    }
    /**
     * Sets only viewType, for entries built in code rather than parsed; every String field starts
     * null.
     */
    public RechargeBean(int viewType) {
        this.viewType = viewType;
    }
    private String Msg;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    private String chargeName;

    public String getChargeName() {
        return chargeName;
    }

    public void setChargeName(String chargeName) {
        this.chargeName = chargeName;
    }

    private String pic;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    private String create_time;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    private String papernum;

    public String getPapernum() {
        return papernum;
    }

    public void setPapernum(String papernum) {
        this.papernum = papernum;
    }

    private String papertype;

    public String getPapertype() {
        return papertype;
    }

    public void setPapertype(String papertype) {
        this.papertype = papertype;
    }

    private String chargeType;

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    /**
     * This field is not annotated, so a JSON "viewType" key would also fill it; otherwise it holds
     * 0 or the value passed to the constructor.
     */
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    private String gamenum;

    public String getGamenum() {
        return gamenum;
    }

    public void setGamenum(String gamenum) {
        this.gamenum = gamenum;
    }

    private String cardnum;

    public String getCardnum() {
        return cardnum;
    }

    public void setCardnum(String cardnum) {
        this.cardnum = cardnum;
    }

    /**
     * Prices here and in sale_price are kept as strings, so any arithmetic must parse them first,
     * and the caller must handle a missing or non-numeric value.
     */
    private String act_price;

    public String getAct_price() {
        return act_price;
    }

    public void setAct_price(String act_price) {
        this.act_price = act_price;
    }

    private String pid;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String currency;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    private String sale_price;

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }
}
