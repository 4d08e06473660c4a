/*
 * Holds one business listed under a tag. name and star have setters but no getters, so only
 * businessId, type, picName and pfType can be read back. The int fields stay 0 until they are set
 * or parsed.
 */
package com.mirilia.model.shop;

import java.io.Serializable;

/** 标签下的商家 */
public class TagBusinessInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int businessId;
    private String name;
    private String type;
    private String picName;
    private int star;
    private int pfType;

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getPfType() {
        return pfType;
    }

    public void setPfType(int pfType) {
        this.pfType = pfType;
    }
}
