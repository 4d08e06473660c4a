/*
 * Holds one saved search term; the one-argument constructor fills only msg, so id stays 0 until
 * setId is called.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 搜索历史（本地库 shop_search） */
public class ProductSearchBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String msg;

    public ProductSearchBean() {
    }

    public ProductSearchBean(String msg) {
        this.msg = msg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
