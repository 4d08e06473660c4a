package com.mirilia.model.wealth;

import java.io.Serializable;

/**
 * 一个成长类型标签（slogan_new 组的 growthtypes）: the tab title and the growth type it asks for.
 */
public class GrowthtyesBean implements Serializable {
    private String title; //标签标题
    private String types; //成长类型，作为 growthtype 发送

    public String getTitle() {
        return title;
    }

    public String getTypes() {
        return types;
    }
}
