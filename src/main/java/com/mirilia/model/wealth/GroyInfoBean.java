/*
 * Plain holder for one fund entry with name, weburl, year_annualized_rate, new_worth and cusip;
 * each is a String passed through unchanged by its getter and setter.
 */
package com.mirilia.model.wealth;

public class GroyInfoBean {

    private String name;
    private String weburl;
    /**
     * The rate and the worth stay Strings, so parsing and percentage formatting are the caller's
     * job; each is null when unset.
     */
    private String year_annualized_rate;
    private String new_worth;
    private String cusip;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getYear_annualized_rate() {
        return year_annualized_rate;
    }

    public void setYear_annualized_rate(String year_annualized_rate) {
        this.year_annualized_rate = year_annualized_rate;
    }

    public String getNew_worth() {
        return new_worth;
    }

    public void setNew_worth(String new_worth) {
        this.new_worth = new_worth;
    }

    public String getCusip() {
        return cusip;
    }

    public void setCusip(String cusip) {
        this.cusip = cusip;
    }
}
