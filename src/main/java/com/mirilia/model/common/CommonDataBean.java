/*
 * No setters or constructor arguments exist, so only reflection or deserialization fills these
 * four fields; otherwise they stay null or 0.
 */
package com.mirilia.model.common;

import java.io.Serializable;

/** 通用数据：证件类型（name/type）、免责声明（title/subtitle） */
public class CommonDataBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private int type;
    private String title;
    private String subtitle;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
