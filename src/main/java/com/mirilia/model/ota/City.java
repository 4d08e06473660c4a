/*
 * Describes one city for hotel lookups, repeating its country's id, name and code on it so a City
 * can be shown without its Country; Country keeps a list of these in cityList.
 */
package com.mirilia.model.ota;

import java.io.Serializable;

/** 酒店城市 */
public class City implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * cityid and countryid default to 0 until set, so 0 cannot tell an unset id from a real one.
     */
    private int cityid;
    private String city_name;
    private int countryid;
    private String countryname;
    private String countrycd;

    public int getCityid() {
        return cityid;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public int getCountryid() {
        return countryid;
    }

    public void setCountryid(int countryid) {
        this.countryid = countryid;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getCountrycd() {
        return countrycd;
    }

    public void setCountrycd(String countrycd) {
        this.countrycd = countrycd;
    }
}
