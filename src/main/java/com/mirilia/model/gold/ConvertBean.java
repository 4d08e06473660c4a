/*
 * Holds one currency entry, listed by ConvertResBean under Contract or Legal. Values such as
 * rate_for_usd and banlance are strings that need parsing, while is_legal and only_sell are ints
 * that read 0 when unset. Only the implicit no-arg constructor exists, so every string starts as
 * null.
 */
package com.mirilia.model.gold;

import java.io.Serializable;

public class ConvertBean implements Serializable {
    private String country;
    private String currency_unit;
    private String currency_symbols;
    private String logo;
    /**
     * A text rate: parsing "2" and multiplying it by a parsed banlance of "5" gives 10, and the
     * parse throws on null.
     */
    private String rate_for_usd;
    private String banlance;
    private int is_legal;
    private int only_sell;

    public int getIs_legal() {
        return is_legal;
    }

    public void setIs_legal(int is_legal) {
        this.is_legal = is_legal;
    }

    public int getOnly_sell() {
        return only_sell;
    }

    public void setOnly_sell(int only_sell) {
        this.only_sell = only_sell;
    }

    public String getBanlance() {
        return banlance;
    }

    public void setBanlance(String banlance) {
        this.banlance = banlance;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrency_unit() {
        return currency_unit;
    }

    public void setCurrency_unit(String currency_unit) {
        this.currency_unit = currency_unit;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCurrency_symbols() {
        return currency_symbols;
    }

    public void setCurrency_symbols(String currency_symbols) {
        this.currency_symbols = currency_symbols;
    }

    public String getRate_for_usd() {
        return rate_for_usd;
    }

    public void setRate_for_usd(String rate_for_usd) {
        this.rate_for_usd = rate_for_usd;
    }
}
