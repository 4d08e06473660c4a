/*
 * A serializable ad entry: expiry, link, image, name, type, rating, price and a position code.
 * Each field is set and read as is, with no checks or conversions.
 */
package com.mirilia.model.ad;

import java.io.Serializable;

/** 附近页广告 */
public class ADBase implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A long value; nothing here compares it with the current time, so expiry must be judged by
     * the caller.
     */
    private long expireTime;
    private String linkUrl;
    private int type;
    private String imageUrl;
    private String adName;
    /**
     * Rating and price are floats with setters only; they carry no currency or scale here.
     */
    private float rating;
    private float price;

    /** 1 广告，2 商品 */
    private int position;

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
