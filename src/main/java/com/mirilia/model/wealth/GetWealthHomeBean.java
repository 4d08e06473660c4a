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
    private String money; //持有金额
    private String networth; //净值
    private String year_annualized_rate; //年化收益率
    private String unit; //收益率单位，如 %
    private String symbols; //货币符号
    private String ratetitle; //收益率标题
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

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public void setMoney(String money) {
        this.money = money;
    }

    public String getNetworth() {
        return networth;
    }

    public String getYear_annualized_rate() {
        return year_annualized_rate;
    }

    public void setYear_annualized_rate(String year_annualized_rate) {
        this.year_annualized_rate = year_annualized_rate;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSymbols() {
        return symbols;
    }

    public void setSymbols(String symbols) {
        this.symbols = symbols;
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

    public void setSeven_note(String seven_note) {
        this.seven_note = seven_note;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPur_amount_min() {
        return pur_amount_min;
    }

    public void setPur_amount_min(String pur_amount_min) {
        this.pur_amount_min = pur_amount_min;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }
}
