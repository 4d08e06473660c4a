/*
 * A mutable today's-offers block: title, remark and a list of PoundShopBean entries, each itself a
 * titled block of goods, so the data nests two levels deep.
 */
package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.List;

/** 首页今日特惠模块（ec_offers / ec_offers_act） */
public class PoundShopInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String remark;
    /**
     * Stored as given by setGoods; null when neither set nor present in the JSON.
     */
    private List<PoundShopBean> goods;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<PoundShopBean> getGoods() {
        return goods;
    }

    public void setGoods(List<PoundShopBean> goods) {
        this.goods = goods;
    }
}
