/*
 * Wallet country parsed from an org.json object. getName implements BaseAddress, so the name is
 * what a place list shows and returns.
 */
package com.mirilia.model.common;

import org.json.JSONObject;

import java.io.Serializable;

/** 钱包国家 */
public class Country extends BaseAddress {
    /**
     * Fixed version id shared through the Serializable BaseAddress parent.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Field names copy the JSON keys in snake_case, and the accessors keep those names.
     */
    private String currency_unit;
    private String currency_symbols;

    /**
     * 键 country、currency_unit、currency_symbols
     */
    public static Country parseFromJsonObj(JSONObject json) {
        // A null object returns null, not an empty country.
        if (json == null) {
            return null;
        }
        Country country = new Country();
        // The name comes from the key "country"; optString gives "" for any missing key.
        country.setName(json.optString("country"));
        country.setCurrency_unit(json.optString("currency_unit"));
        country.setCurrency_symbols(json.optString("currency_symbols"));
        return country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency_unit() {
        return currency_unit;
    }

    public void setCurrency_unit(String currency_unit) {
        this.currency_unit = currency_unit;
    }

    public String getCurrency_symbols() {
        return currency_symbols;
    }

    public void setCurrency_symbols(String currency_symbols) {
        this.currency_symbols = currency_symbols;
    }
}
