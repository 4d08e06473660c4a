/*
 * Holds one scraping rule set: the regex that cuts a page into per-room regions and the ordered
 * field rules that parseRooms applies to each region.
 */
package com.mirilia.views.activity.ota;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomParseRules {
    // Gson 按这些键名解析规则json
    @SerializedName("a")
    private String pattern;
    @SerializedName("b")
    private List<RoomRule> rules;

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public List<RoomRule> getRules() {
        return rules;
    }

    public void setRules(List<RoomRule> rules) {
        this.rules = rules;
    }
}
