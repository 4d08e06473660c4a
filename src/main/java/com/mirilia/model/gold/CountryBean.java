/*
 * Holds one country entry of four strings: country, currency_unit, currency_symbols and
 * depositday. Only the implicit no-arg constructor exists, so every field is null until set, and
 * depositday is text rather than a number.
 */
package com.mirilia.model.gold;

public class CountryBean {
    private String country;
    private String currency_unit;
    private String currency_symbols;
    private String depositday;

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

    public String getCurrency_symbols() {
        return currency_symbols;
    }

    public void setCurrency_symbols(String currency_symbols) {
        this.currency_symbols = currency_symbols;
    }

    public String getDepositday() {
        return depositday;
    }

    public void setDepositday(String depositday) {
        this.depositday = depositday;
    }
}
