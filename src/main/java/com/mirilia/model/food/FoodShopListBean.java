/*
 * One restaurant in a listing, with every field held as a String and exposed through a getter
 * only, so nothing in this class changes it.
 */
package com.mirilia.model.food;

import java.io.Serializable;

/** 餐厅 */
public class FoodShopListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every field starts null, since none has an initialiser or setter here, so callers that show
     * these values need a null check.
     */
    private String shop_id;
    private String name;
    private String image;
    private String logo;
    private String label;
    private String service;
    private String city;
    private String phone;
    /**
     * Star rating, distance, times and spending bounds below are all text, so numeric sorting
     * needs parsing; compared as strings, "10" sorts before "9".
     */
    private String star;
    private String distance;
    private String open_time;
    private String close_time;
    private String min_consumption;
    private String max_consumption;
    private String ready_in;

    public String getShop_id() {
        return shop_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLogo() {
        return logo;
    }

    public String getLabel() {
        return label;
    }

    public String getService() {
        return service;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getStar() {
        return star;
    }

    public String getDistance() {
        return distance;
    }

    public String getOpen_time() {
        return open_time;
    }

    public String getClose_time() {
        return close_time;
    }

    public String getMin_consumption() {
        return min_consumption;
    }

    public String getMax_consumption() {
        return max_consumption;
    }

    public String getReady_in() {
        return ready_in;
    }
}
