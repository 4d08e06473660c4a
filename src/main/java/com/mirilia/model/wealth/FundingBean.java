package com.mirilia.model.wealth;

import java.io.Serializable;

/**
 * 理财商品详情的一项: the Goods entries (sub products) and the List entries (records of buys and sells) share it.
 */
public class FundingBean implements Serializable {
    private String gid; //商品ID
    private String name; //名称
    private String yearyield7; //七日年化收益
    private String seven_note; //七日年化说明
    private String note; //说明
    private String pur_amount_min; //最小申购金额
    private String type; //记录类型
    private String money; //金额
    private String color; //金额颜色 RRGGBB
    private String money_after; //交易后金额
    private String create_time; //时间，秒
    private int isincome; //1 为收入

    public String getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public String getYearyield7() {
        return yearyield7;
    }

    public String getSeven_note() {
        return seven_note;
    }

    public String getNote() {
        return note;
    }

    public String getPur_amount_min() {
        return pur_amount_min;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getColor() {
        return color;
    }

    public String getMoney_after() {
        return money_after;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getIsincome() {
        return isincome;
    }
}
