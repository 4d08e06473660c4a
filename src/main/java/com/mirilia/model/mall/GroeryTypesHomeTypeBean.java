/*
 * One home-page category read from JSON: a name and key plus the GroerySecondHomeBean subtypes
 * nested beneath it.
 */
package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.List;

/** 超市首页的一类（GETGROCERYTYPESHOMEV2 list） */
public class GroeryTypesHomeTypeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String key;
    /**
     * Null, not empty, when subtypes is missing, so callers must check before iterating.
     */
    private List<GroerySecondHomeBean> subtypes;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public List<GroerySecondHomeBean> getSubtypes() {
        return subtypes;
    }
}
