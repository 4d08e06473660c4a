/*
 * A read-only menu node from JSON: a name and key plus its nested ThridLevelMenuBean subtypes; the
 * list is null when its key is absent.
 */
package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.List;

/** 全部分类的一级菜单（GETGROCERYTYPESNEW thirdlist） */
public class FirstThirdLevelMenuBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String key;
    private List<ThridLevelMenuBean> subtypes;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public List<ThridLevelMenuBean> getSubtypes() {
        return subtypes;
    }
}
