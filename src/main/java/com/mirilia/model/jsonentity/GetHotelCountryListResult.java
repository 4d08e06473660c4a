/*
 * Holds hotel countries, hot and recent cities and a result code. Setters keep the given
 * ArrayLists as they are and getters return them by reference.
 */
package com.mirilia.model.jsonentity;

import com.mirilia.model.ota.City;
import com.mirilia.model.ota.Country;

import java.io.Serializable;
import java.util.ArrayList;

/** 酒店国家/城市列表 */
public class GetHotelCountryListResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private ArrayList<Country> countryList;
    private ArrayList<City> hotCityList;
    /**
     * This can be set but has no getter here, so the recent cities are not readable through this
     * class.
     */
    private ArrayList<City> recentCityList;

    /**
     * Returns the value stored by setCode, or 0 if it was never set.
     */
    public int getResultCode() {
        return code;
    }

    public ArrayList<Country> getCountries() {
        return countryList;
    }

    public ArrayList<City> getHotCities() {
        return hotCityList;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCountryList(ArrayList<Country> countryList) {
        this.countryList = countryList;
    }

    public void setHotCityList(ArrayList<City> hotCityList) {
        this.hotCityList = hotCityList;
    }

    public void setRecentCityList(ArrayList<City> recentCityList) {
        this.recentCityList = recentCityList;
    }
}
