package com.mirilia.model.food;

import java.io.Serializable;

/** 餐厅 */
public class FoodShopListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String shop_id;
    private String name;
    private String image;
    private String logo;
    private String label;
    private String service;
    private String city;
    private String phone;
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

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getService() {
        return service;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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
