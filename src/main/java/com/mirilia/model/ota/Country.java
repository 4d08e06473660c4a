/*
 * Describes one country with its id, name, code and the cities under it; each City also stores its
 * own countryid, which nothing here checks against this one.
 */
package com.mirilia.model.ota;

import java.io.Serializable;
import java.util.ArrayList;

/** 酒店国家 */
public class Country implements Serializable {
    private static final long serialVersionUID = 1L;

    private int countryid;
    private String country_name;
    private String countrycd;
    /**
     * cityList is declared as ArrayList, not List, so setCityList accepts only that class; it
     * stays null until set.
     */
    private ArrayList<City> cityList;

    public int getCountryid() {
        return countryid;
    }

    public void setCountryid(int countryid) {
        this.countryid = countryid;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public void setCountrycd(String countrycd) {
        this.countrycd = countrycd;
    }

    public ArrayList<City> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<City> cityList) {
        this.cityList = cityList;
    }
}
