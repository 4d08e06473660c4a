/*
 * Holds one goods record as plain serializable state: text details, a location as text, a sale
 * window as two longs, three lists of prices, buyer fields and customs entries, and a float rate.
 * All of it is assigned through setters with no checks or conversion.
 */
package com.mirilia.model.shop;

import java.io.Serializable;
import java.util.List;

/** A goods (GETGOODSINFO) with its detail, prices, required buyer fields, buyers and exchange rate. */
public class Goods implements Serializable {
    /**
     * Kept at 1L so streams written before fields were added still deserialize, with the added
     * fields left at their defaults; changing a field's type breaks that.
     */
    private static final long serialVersionUID = 1L;

    private String goods_id;
    private String type;
    private String picNames;
    private String goodsName;
    private String country;
    private String city;
    /**
     * Latitude and longitude stay strings; nothing here parses them, so a reader must handle null
     * or non-numeric text.
     */
    private String lat;
    private String lng;
    private String description;
    private String description_url;
    private String simplePurchaseNotice;
    private String purchaseNotice;
    private long startDate;
    private long endDate;
    private String useDate;
    private String consultEmail;
    /**
     * Setters keep the caller's list object itself, so later changes to it show here; Java
     * serialization also needs the list and each element to be Serializable.
     */
    private List<ProductPrice> productPriceList;
    private List<IdentityInfo> identityInfoList;
    private List<Customs> customsList;
    /**
     * A float holds about seven significant digits, so a rate with more digits is rounded when
     * set.
     */
    private float rate;

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPicNames(String picNames) {
        this.picNames = picNames;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescription_url(String description_url) {
        this.description_url = description_url;
    }

    public void setSimplePurchaseNotice(String simplePurchaseNotice) {
        this.simplePurchaseNotice = simplePurchaseNotice;
    }

    public void setPurchaseNotice(String purchaseNotice) {
        this.purchaseNotice = purchaseNotice;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setUseDate(String useDate) {
        this.useDate = useDate;
    }

    public void setConsultEmail(String consultEmail) {
        this.consultEmail = consultEmail;
    }

    public void setProductPriceList(List<ProductPrice> productPriceList) {
        this.productPriceList = productPriceList;
    }

    public void setIdentityInfoList(List<IdentityInfo> identityInfoList) {
        this.identityInfoList = identityInfoList;
    }

    public void setCustomsList(List<Customs> customsList) {
        this.customsList = customsList;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }
}
