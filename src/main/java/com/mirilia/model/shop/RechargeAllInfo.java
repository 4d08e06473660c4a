/*
 * Models the points top-up data: one balance, the countries where top-up is open, and the products
 * with their selectable amounts and discounts, nested as Banlace, RechargeProduct, DynamicAmount
 * and PreferentialWay. The nested classes expose only getters, so their fields can only be filled
 * reflectively, for example by Gson matching JSON keys to field names. Two static helpers add up
 * the deductible charge_price over a list of balances. The second helper returns that sum only
 * when the user chose to pay with balance.
 */
package com.mirilia.model.shop;

import java.io.Serializable;
import java.util.List;

/** 积分充值：余额、开放国家、充值商品 */
public class RechargeAllInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Banlace banlace;
    private List<String> countryList;
    private List<RechargeProduct> productList;

    /**
     * 各余额的可抵扣金额（charge_price）之和；列表为空时为 0
     */
    public static double getAllCharge_Price(List<Banlace> balances) {
        // The total starts at 0, so a null list, an empty list or a list holding only nulls all
        // yield 0.
        double total = 0;
        if (balances != null) {
            for (Banlace balance : balances) {
                // Null entries are skipped instead of throwing. For example, balances with
                // charge_price 3.5, null and 1.5 sum to 5.0.
                if (balance != null) {
                    total += balance.getCharge_price();
                }
            }
        }
        return total;
    }

    /**
     * 选择使用余额时同 getAllCharge_Price(balances)，否则为 0
     */
    public static double getAllCharge_Price_ForChecked(List<Banlace> balances, boolean checked) {
        // When checked is false, the list is never walked. A null list therefore gives 0 in both
        // cases.
        return checked ? getAllCharge_Price(balances) : 0;
    }

    public Banlace getBanlace() {
        return banlace;
    }

    public void setBanlace(Banlace banlace) {
        this.banlace = banlace;
    }

    public List<String> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<String> countryList) {
        this.countryList = countryList;
    }

    public List<RechargeProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<RechargeProduct> productList) {
        this.productList = productList;
    }

    /** 余额（Gson 解析，键同字段名） */
    public static class Banlace implements Serializable {
        private static final long serialVersionUID = 1L;

        private String currency;
        private String currency_unit;
        private double charge_price;
        private double ipoint_rate;

        public String getCurrency() {
            return currency;
        }

        public double getCharge_price() {
            return charge_price;
        }

        public double getIpoint_rate() {
            return ipoint_rate;
        }
    }

    /** 充值商品 */
    public static class RechargeProduct implements Serializable {
        private static final long serialVersionUID = 1L;

        private String type;
        private List<DynamicAmount> dynamic_amount;

        public String getType() {
            return type;
        }

        public List<DynamicAmount> getDynamic_amount() {
            return dynamic_amount;
        }
    }

    /** 可选金额及其优惠 */
    public static class DynamicAmount implements Serializable {
        private static final long serialVersionUID = 1L;

        private int id;
        private String currency;
        private String currency_unit;
        /**
         * These are boxed Doubles, so an element can be null, unlike the primitive amount fields.
         */
        private List<Double> rec_money;
        private List<PreferentialWay> preferentialway;

        public int getId() {
            return id;
        }

        public String getCurrency() {
            return currency;
        }

        public String getCurrency_unit() {
            return currency_unit;
        }

        public List<Double> getRec_money() {
            return rec_money;
        }

        public List<PreferentialWay> getPreferentialway() {
            return preferentialway;
        }
    }

    /** 满 amount 时的优惠：discount_type 类型，discount_num 数值，per_full 是否每满，discount_max 上限 */
    public static class PreferentialWay implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Primitive fields keep their default 0 when a key is absent, so a missing threshold or
         * cap reads as 0.
         */
        private double amount;
        private int discount_type;
        private double discount_num;
        private int per_full;
        private double discount_max;

        public double getAmount() {
            return amount;
        }

        public int getDiscount_type() {
            return discount_type;
        }

        public double getDiscount_num() {
            return discount_num;
        }

        public int getPer_full() {
            return per_full;
        }

        public double getDiscount_max() {
            return discount_max;
        }
    }
}
