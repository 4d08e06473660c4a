/*
 * One selectable option, a growthtype code plus a display name; FundRankResBean uses it for both
 * the growth-period list and the category list.
 */
package com.mirilia.model.wealth;

public class GrowthBean {

    private  String growthtype;
    private String name;

    /**
     * Sets only the name, leaving growthtype null until setGrowthtype is called.
     */
    public GrowthBean(String name){
        this.name =name;
    }

    public GrowthBean(){

    }

    public String getGrowthtype() {
        return growthtype;
    }

    public void setGrowthtype(String growthtype) {
        this.growthtype = growthtype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
