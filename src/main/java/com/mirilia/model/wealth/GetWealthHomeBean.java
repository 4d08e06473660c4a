/*
 * Holds one wealth product card. It covers identity (gid, type, name, category, share class),
 * display text (titles, slogans, notes), amounts and rates, and colours for the rate and title.
 * Every field is a string with a getter and no setter, so values arrive only through reflective
 * parsing and are never converted here. A caller that wants a number or a colour must parse it and
 * handle null or malformed text itself.
 */
package com.mirilia.model.wealth;

import java.io.Serializable;

/**
 * 理财首页的一个产品（GETWEALTHHOME 各组的 info，GETWEALTHCATEGROYINFO 的 Data）。The field names are the JSON keys;
 * amounts, rates and colours stay strings as received.
 */
public class GetWealthHomeBean implements Serializable {
    private String gid; //商品ID
    private String type; //产品类型，如 robo_adviso
    private String name; //名称
    private String title; //标题
    private String sub_title; //副标题
    private String logo; //图标
    private String category; //产品分类
    private String shareclass; //份额类别
    private String slogan;
    private String sub_slogan;
    /**
     * Money, net worth, rate and minimum purchase are strings, so null or empty text must be
     * handled before any arithmetic.
     */
    private String money; //持有金额
    private String networth; //净值
    private String year_annualized_rate; //年化收益率
    private String unit; //收益率单位，如 %
    private String symbols; //货币符号
    private String ratetitle; //收益率标题
    /**
     * RRGGBB carries no leading # and no alpha. A parser that expects #RRGGBB needs the prefix
     * added, so 1A2B3C becomes #1A2B3C.
     */
    private String ratergb; //收益率颜色 RRGGBB
    private String ratergb_bg; //收益率背景色 RRGGBB
    private String titlergb; //标题颜色 RRGGBB
    private String seven_note; //七日年化说明
    private String note; //说明
    private String pur_amount_min; //最小申购金额
    private String weburl; //产品网页

    public String getGid() {
        return gid;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getLogo() {
        return logo;
    }

    public String getCategory() {
        return category;
    }

    public String getShareclass() {
        return shareclass;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getSub_slogan() {
        return sub_slogan;
    }

    public String getMoney() {
        return money;
    }

    public String getNetworth() {
        return networth;
    }

    public String getYear_annualized_rate() {
        return year_annualized_rate;
    }

    public String getUnit() {
        return unit;
    }

    public String getSymbols() {
        return symbols;
    }

    public String getRatetitle() {
        return ratetitle;
    }

    public String getRatergb() {
        return ratergb;
    }

    public String getRatergb_bg() {
        return ratergb_bg;
    }

    public String getTitlergb() {
        return titlergb;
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

    public String getWeburl() {
        return weburl;
    }
}
