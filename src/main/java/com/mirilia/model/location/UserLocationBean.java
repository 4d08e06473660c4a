/*
 * Carries a user's location as province, city, district, street address, postcode and text
 * coordinates, with get and set pairs and no logic. It implements Serializable and every field is
 * a String, so Java serialization can write it without further types. No serialVersionUID is
 * declared, so the JVM derives one from the class shape.
 */
package com.mirilia.model.location;

import java.io.Serializable;

public class UserLocationBean implements Serializable {

    private String province;
    private String city;
    private String district;
    private String address;
    private String postcode; // 邮政编码
    /**
     * Coordinates stay as the text received; nothing here parses them or checks their range.
     */
    private String latitude;
    private String longitude;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }
}
