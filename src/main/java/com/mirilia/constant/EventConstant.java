package com.mirilia.constant;

/**
 * Event ids are compared by value, so keep each one distinct.
 */
public interface EventConstant {
    //分类免税底部view事件
    int CATEGORIES_DETAIL = 1;
    //财富首页 viewpage 事件
    int WEALTH_HOME_VIEWPAGER = 2;
}
