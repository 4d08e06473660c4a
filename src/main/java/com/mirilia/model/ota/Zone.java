/*
 * Names one area inside a city and repeats the city and country it belongs to. Only zoneid and
 * zone_name can be read back here; the country and city fields have setters only.
 */
package com.mirilia.model.ota;

import java.io.Serializable;

/** 城市的区域 */
public class Zone implements Serializable {
    private static final long serialVersionUID = 1L;

    private int countryid;
    private String country_name;
    private int cityid;
    private String city_name;
    /**
     * zoneid is an int, so an unset zone reads 0.
     */
    private int zoneid;
    private String zone_name;

    public void setCountryid(int countryid) {
        this.countryid = countryid;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public int getZoneid() {
        return zoneid;
    }

    public void setZoneid(int zoneid) {
        this.zoneid = zoneid;
    }

    public String getZone_name() {
        return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }
}
