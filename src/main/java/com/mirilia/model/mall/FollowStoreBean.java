/*
 * One followed store read from JSON: its id, name, count and star as strings, plus a list of
 * ProductListBean goods.
 */
package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.List;

/** 关注的店铺 */
public class FollowStoreBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String business_id;
    private String name;
    /**
     * Count and star are text, so numeric use needs a null check and parsing first.
     */
    private String count;
    private String star;
    private List<ProductListBean> goods;

    public String getBusiness_id() {
        return business_id;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public String getStar() {
        return star;
    }

    public List<ProductListBean> getGoods() {
        return goods;
    }
}
