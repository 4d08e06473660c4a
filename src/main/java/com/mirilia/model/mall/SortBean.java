/*
 * Holds one sort option: a display name and its int type code, both readable only, so
 * deserialization fills them.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 商品排序方式（GETECOMMERCESORTTYPE） */
public class SortBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private int type;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
