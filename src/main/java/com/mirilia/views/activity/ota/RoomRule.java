/*
 * Describes how to extract one field: chains of regexes locate it, then an optional filter and an
 * optional refine regex narrow the match in turn.
 */
package com.mirilia.views.activity.ota;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * patterns holds alternative chains, and each inner list is searched step by step inside the
 * previous step's match; an empty filter or refine is skipped.
 */
public class RoomRule {
    // Gson 按这些键名解析规则json
    @SerializedName("a")
    private List<List<String>> patterns;
    @SerializedName("b")
    private String filterRegex;
    @SerializedName("c")
    private String refineRegex;

    public List<List<String>> getPatterns() {
        return patterns;
    }

    public void setPatterns(List<List<String>> patterns) {
        this.patterns = patterns;
    }

    public String getFilterRegex() {
        return filterRegex;
    }

    public void setFilterRegex(String filterRegex) {
        this.filterRegex = filterRegex;
    }

    public String getRefineRegex() {
        return refineRegex;
    }

    public void setRefineRegex(String refineRegex) {
        this.refineRegex = refineRegex;
    }
}
