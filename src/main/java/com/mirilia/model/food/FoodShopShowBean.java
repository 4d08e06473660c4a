/*
 * One cart line: a dish's id, name, image and base price, the quantity, whether it is takeaway,
 * and the list of chosen attribute values. The nested FoodPriceBean defines value equality over
 * all four of its fields, so two selection lists compare equal with List.equals only when they
 * hold equal entries in the same order.
 */
package com.mirilia.model.food;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/** 购物车里的一行（菜品、所选属性、数量） */
public class FoodShopShowBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String good_id;
    private String name;
    private String image;
    private double basePrice;
    private int count;
    private boolean takeAway;
    /**
     * setFoodPriceBean stores the caller's list, not a copy, so later edits to that list change
     * this line's selections too.
     */
    private List<FoodPriceBean> foodPriceBean;

    public String getGood_id() {
        return good_id;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isTakeAway() {
        return takeAway;
    }

    public void setTakeAway(boolean takeAway) {
        this.takeAway = takeAway;
    }

    public List<FoodPriceBean> getFoodPriceBean() {
        return foodPriceBean;
    }

    public void setFoodPriceBean(List<FoodPriceBean> foodPriceBean) {
        this.foodPriceBean = foodPriceBean;
    }

    /** 一个所选属性值 */
    public static class FoodPriceBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * All four fields feed equals and hashCode, so changing one through a setter while the
         * object sits in a HashSet or is a HashMap key leaves it where lookups can no longer find
         * it.
         */
        private String title;
        private String value;
        private int type;
        private double price;

        /** Two selections are the same when title, value, type and price are equal (cart lines merge on it). */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FoodPriceBean)) return false;
            FoodPriceBean other = (FoodPriceBean) o;
            // Double.compare treats 0.0 and -0.0 as different and NaN as equal to NaN, matching
            // Double.hashCode, so equal objects keep equal hashes; TextUtils.equals counts two
            // null strings as equal.
            return type == other.type && Double.compare(price, other.price) == 0
                    && TextUtils.equals(title, other.title) && TextUtils.equals(value, other.value);
        }

        @Override
        public int hashCode() {
            // Hashes the same four values that equals compares, boxed into an array, so two equal
            // selections such as ("Spice", "Hot", 1, 0.5) also share a hash.
            return Arrays.hashCode(new Object[]{title, value, type, price});
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }
}
