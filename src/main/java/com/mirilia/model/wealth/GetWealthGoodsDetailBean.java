package com.mirilia.model.wealth;

/**
 * 理财商品详情bean 类
 */
public class GetWealthGoodsDetailBean {
}
