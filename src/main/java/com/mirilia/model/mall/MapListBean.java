/*
 * A mutable shipping address: every field is a string with a getter and setter, except country,
 * which has a setter only. It can be filled from JSON or built by hand and then sent.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 收货地址 */
public class MapListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * An address built by hand has no id until setAddress_id is called.
     */
    private String address_id;
    /**
     * A string flag, not a boolean, so callers compare its text; this class does not fix which
     * values it takes.
     */
    private String is_default;
    private String first_name;
    private String last_name;
    private String mobile;
    private String email;
    private String street_addr;
    private String apt_addr;
    private String city;
    private String state;
    private String zipcode;
    /**
     * Write-only here: setCountry exists but there is no getter, so the value leaves the object
     * only through reflection-based serialization.
     */
    private String country;
    /**
     * Latitude and longitude are held as strings; for example "40.7" becomes 40.7 through
     * Double.parseDouble, which throws NumberFormatException on empty text and
     * NullPointerException on null.
     */
    private String lat;
    private String lng;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStreet_addr() {
        return street_addr;
    }

    public void setStreet_addr(String street_addr) {
        this.street_addr = street_addr;
    }

    public String getApt_addr() {
        return apt_addr;
    }

    public void setApt_addr(String apt_addr) {
        this.apt_addr = apt_addr;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
