/*
 * Holds merchantid, restaurantid, resttableid and tableno as process-wide static strings. Each
 * value is shared by every caller: a setter call replaces it for all later readers, and because
 * the fields are public, direct assignments reach the same value without the setters. Each value
 * is null until something assigns it.
 */
package com.mirilia.model.food;

public class TableConstant {
    public static String merchantid;
    public static String restaurantid;
    public static String resttableid;
    public static String tableno;

    public static String getMerchantid() {
        return merchantid;
    }

    public static void setMerchantid(String merchantid) {
        TableConstant.merchantid = merchantid;
    }

    public static String getRestaurantid() {
        return restaurantid;
    }

    public static void setRestaurantid(String restaurantid) {
        TableConstant.restaurantid = restaurantid;
    }

    public static String getResttableid() {
        return resttableid;
    }

    public static void setResttableid(String resttableid) {
        TableConstant.resttableid = resttableid;
    }

    public static String getTableno() {
        return tableno;
    }

    public static void setTableno(String tableno) {
        TableConstant.tableno = tableno;
    }
}
