/*
 * Central list of JSON keys and coded values exchanged with the server for the mall: order types,
 * numeric order states, e-commerce state codes, source tags, and product, price and picture field
 * names. All are literals, so each one must match the server's payload exactly.
 */
package com.mirilia.constant;

/**
 * 本地统一管理服务器json的key
 */
public interface JsonConstant {

    /**
     * ------------------------mall端----------------------------
     * 订单类别
     */
    String RECHARGE_ORDER_TYPE_TOPUP = "topup";
    String OTA_ORDER_TYPE_HOTEL = "hotel";
    /**
     * 订单处理状态
     */
    int MALL_ORDER_STATE_NEGATIVE_1 = -1;
    /**
     * Each name encodes just its own value, and the values run consecutively from -1 to 7.
     */
    int MALL_ORDER_STATE_0 = 0;
    int MALL_ORDER_STATE_1 = 1;
    int MALL_ORDER_STATE_2 = 2;
    int MALL_ORDER_STATE_3 = 3;
    int MALL_ORDER_STATE_4 = 4;
    int MALL_ORDER_STATE_5 = 5;
    int MALL_ORDER_STATE_6 = 6;
    int MALL_ORDER_STATE_7 = 7;

    /**
     * 所有电商的状态码
     */
    int MALL_ECOMMERCE_ORDER_STATE_2 = 2;  //preparing
    /**
     * These codes are sparse: 2, 11, 12, 14 and 15. The value 2 also equals MALL_ORDER_STATE_2, so
     * the number alone does not say which set it came from.
     */
    int MALL_ECOMMERCE_ORDER_STATE_11 = 11; //ready to ship
    int MALL_ECOMMERCE_ORDER_STATE_12 = 12; //shipped
    int MALL_ECOMMERCE_ORDER_STATE_14 = 14; //cancelled
    int MALL_ECOMMERCE_ORDER_STATE_15 = 15; //completed

    /**
     * 电商平台
     */
    String WEB_VIEW_JS_WX = "wx";
    String MALL_ORDER_TYPE_SHANHUI = "shanhui";
    String MALL_ORDER_TYPE_ECOMMERCE = "ecommerce";
    String MALL_SOURCE_MV = "mv";
    String MALL_SOURCE_MK = "mk";
    String MALL_SOURCE_MC = "mc";
    /**
     * From here on the constants are JSON field names rather than values to match.
     */
    String MALL_SOURCE = "source";
    String MALL_CURRENCY = "currency";
    String MALL_SHOW_CURRENCY = "show_currency";
    String MALL_ACT_PRICE = "act_price";
    String MALL_PS_SKU = "ps_sku";
    String MALL_PS_NAME = "ps_name";
    String MALL_MAIN_PIC = "main_pic";
    String MALL_PS_EACHPRICE = "ps_eachprice";
    String MALL_ITEM = "item";
    String MALL_PICTURES = "pictures";
    String MALL_ITEMS = "items";
    String MALL_PS_PRICE = "ps_price";
    String MALL_TOTAL_PRICE = "total_price";
    String MALL_PS_PIC = "ps_pic";
    String MALL_PS_STOCK = "ps_stock";
    String MALL_TITLE = "title";
}
