/*
 * Groups a menu heading, given by name and key, with its list of SubtypesBean entries; subtypes
 * stays null until filled, so callers should not assume an empty list.
 */
package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.List;

/** 二级菜单：标题与其下的子类 */
public class ThridLevelMenuBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String key;
    private List<SubtypesBean> subtypes;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public List<SubtypesBean> getSubtypes() {
        return subtypes;
    }
}
