package com.mirilia.model.wealth;

import java.io.Serializable;
import java.util.List;

/**
 * 理财首页的一组（GETWEALTHHOME 的 List）: its type picks the row layout, info holds its products. load is set on the
 * client once the group's tabs and pages are built, and is not sent or read as JSON.
 */
public class GetWealthHomeGroupBean implements Serializable {
    private String type; //组类型: we_group, crowdfund, robo_adviso, spot_metals, slogan, slogan_new
    private String title; //组标题
    private String category; //一级分类
    private List<GetWealthHomeBean> info; //组内产品
    private List<GrowthtyesBean> growthtypes; //成长类型标签
    private transient boolean load;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public List<GetWealthHomeBean> getInfo() {
        return info;
    }

    public List<GrowthtyesBean> getGrowthtypes() {
        return growthtypes;
    }

    public boolean isLoad() {
        return load;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }
}
