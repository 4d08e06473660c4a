package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.List;

/** 关注的店铺 */
public class FollowStoreBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String business_id;
    private String name;
    private String count;
    private String star;
    private List<ProductListBean> goods;

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public List<ProductListBean> getGoods() {
        return goods;
    }

    public void setGoods(List<ProductListBean> goods) {
        this.goods = goods;
    }
}
