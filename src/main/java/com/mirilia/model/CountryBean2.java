package com.mirilia.model;

/** A country of the billing-address list (reply keys country_id, name). */
public class CountryBean2 {
    private String countryId;
    private String name;

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
