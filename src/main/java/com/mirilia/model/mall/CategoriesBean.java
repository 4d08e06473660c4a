/*
 * Holds one goods category, either read from JSON or built in code; local_name and pic have
 * getters only, so they can be set only reflectively, as by deserialization.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 商品分类 */
public class CategoriesBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String local_name;
    private String source;
    private String subtype;
    private String pic;

    public CategoriesBean() {
    }

    /**
     * Sets only name; source, subtype, local_name and pic stay null, so readers of getSource or
     * getPic must handle null.
     */
    public CategoriesBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocal_name() {
        return local_name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Write-only here: subtype has no getter.
     */
    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getPic() {
        return pic;
    }
}
