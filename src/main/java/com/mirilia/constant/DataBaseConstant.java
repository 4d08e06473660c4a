package com.mirilia.constant;

/**
 * 商城本地数据库：库名与表名
 */
public interface DataBaseConstant {

    /** 商城数据库 */
    String DATABASE_MALL = "mall.db";
    /** 搜索历史 */
    String TABLE_SHOP_SEARCH = "shop_search";
    /** 收货地址 */
    String TABLE_SHOP_ADDRESS = "shop_address";
    /** 购物车 */
    String TABLE_SHOP_CART = "shop_cart";
}
