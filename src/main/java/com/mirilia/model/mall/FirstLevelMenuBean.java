package com.mirilia.model.mall;

import java.io.Serializable;

/** 全部分类的一级菜单名（GETGROCERYTYPESNEW secondlist） */
public class FirstLevelMenuBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String key;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
