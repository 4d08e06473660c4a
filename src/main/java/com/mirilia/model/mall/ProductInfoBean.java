/*
 * A mutable home-page categories block: a url and a list of CategoriesBean entries, which can be
 * set in code or filled from JSON.
 */
package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.List;

/** 首页商品分类模块（ec_group） */
public class ProductInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    /**
     * Stored as given; null when absent.
     */
    private List<CategoriesBean> data;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<CategoriesBean> getData() {
        return data;
    }

    public void setData(List<CategoriesBean> data) {
        this.data = data;
    }
}
