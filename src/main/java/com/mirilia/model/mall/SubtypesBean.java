/*
 * Holds one subcategory entry; name, key and pic have getters only, so they are filled by
 * deserialization and never changed here.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 子类（图标与名字） */
public class SubtypesBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String key;
    private String pic;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getPic() {
        return pic;
    }
}
