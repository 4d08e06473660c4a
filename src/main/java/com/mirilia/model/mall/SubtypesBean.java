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

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
